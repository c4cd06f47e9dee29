// Stand-in for com.mutualmobile:androidkeystore's KeystoreCrypto (not served by Maven Central).
// AndroidKeyStore does not exist under Robolectric, so the AES key is kept in app-private
// SharedPreferences and strings are encrypted with AES/GCM.
package com.mutualmobile.androidkeystore.android.crypto

import android.content.Context
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class KeystoreCrypto(context: Context) {
    private val prefs = context.getSharedPreferences("keystore_crypto", Context.MODE_PRIVATE)

    private val key: SecretKey by lazy {
        prefs.getString(KEY, null)?.let { SecretKeySpec(Base64.getDecoder().decode(it), "AES") }
                ?: KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also {
                    prefs.edit().putString(KEY, Base64.getEncoder().encodeToString(it.encoded)).apply()
                }
    }

    fun encrypt(text: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key) }
        return Base64.getEncoder().encodeToString(cipher.iv + cipher.doFinal(text.toByteArray()))
    }

    fun decrypt(encrypted: String): String {
        val bytes = Base64.getDecoder().decode(encrypted)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, IV_SIZE))
        }
        return String(cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE))
    }

    private companion object {
        const val KEY = "aes_key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
    }
}
