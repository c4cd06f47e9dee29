/*
 * Stores one value of type T as Gson JSON, encrypted by the injected KeystoreCrypto, under a
 * single key in its own named SharedPreferences file; readMaybe decrypts and parses it off the
 * main thread.
 */
package com.zalletra.serializeutils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mutualmobile.androidkeystore.android.crypto.KeystoreCrypto
import com.renleren.common.CFApp
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import org.koin.standalone.KoinComponent
import org.koin.standalone.inject
import java.lang.reflect.Type

/** Keeps one value as JSON encrypted with the app's key, in a preferences file of its own. */
class EncryptedStore<T>(private val name: String, private val type: Type, private val gson: Gson = Gson()) : KoinComponent {
    private val crypto: KeystoreCrypto by inject()
    /**
     * Fetched on every use from the stored app context.
     */
    private val prefs get() = CFApp.storedContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun clear() = prefs.edit().remove(VALUE).apply()

    /** Null clears the store. */
    fun write(value: T?) {
        if (value == null) clear()
        else prefs.edit().putString(VALUE, crypto.encrypt(gson.toJson(value, type))).apply()
    }

    /**
     * Empty when nothing is stored; an exception from decryption or parsing becomes an error. Runs
     * on the io scheduler.
     */
    fun readMaybe(): Maybe<T> = Maybe.fromCallable<T> {
        prefs.getString(VALUE, null)?.let { gson.fromJson<T>(crypto.decrypt(it), type) }
    }.subscribeOn(Schedulers.io())

    private companion object {
        const val VALUE = "value"
    }
}

/**
 * The reified TypeToken keeps T's type arguments, e.g. List<String>, for Gson.
 */
inline fun <reified T> makeEncryptedStore(name: String): EncryptedStore<T> = EncryptedStore(name, object : TypeToken<T>() {}.type)
