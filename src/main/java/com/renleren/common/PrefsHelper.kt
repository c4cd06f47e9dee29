package com.renleren.common

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Preference-backed properties. The key defaults to the property name; the store is the given
 * preferences or else the owner's [prefs]. The delegates are made by functions, as implementors
 * call them unqualified and Kotlin does not bring an interface's nested classes into their scope.
 */
interface PrefsHelper {
    val prefs: SharedPreferences

    class Pref<T>(
        private val key: String?,
        private val pref: SharedPreferences?,
        private val read: SharedPreferences.(String) -> T,
        private val write: SharedPreferences.Editor.(String, T) -> Unit
    ) : ReadWriteProperty<Any?, T> {
        private fun store(thisRef: Any?) = pref ?: (thisRef as PrefsHelper).prefs

        override fun getValue(thisRef: Any?, property: KProperty<*>): T = store(thisRef).read(key ?: property.name)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
            store(thisRef).edit().apply { write(key ?: property.name, value) }.apply()
    }

    fun BooleanPref(key: String? = null, default: Boolean = false) = PrefsHelper.BooleanPref(key, default)

    /** Writing null removes the key. */
    fun StringPref(key: String? = null) =
        Pref<String?>(key, null, { getString(it, null) }, { k, v -> if (v == null) remove(k) else putString(k, v) })

    fun IntPref(key: String, default: Int) = Pref(key, null, { getInt(it, default) }, { k, v -> putInt(k, v) })

    /** Null when absent; writing null removes the key. */
    fun OptIntPref(key: String? = null) =
        Pref<Int?>(key, null, { if (contains(it)) getInt(it, 0) else null }, { k, v -> if (v == null) remove(k) else putInt(k, v) })

    /** Only values >= 0 are kept: writing null or a negative value removes the key. */
    fun PositiveIntPref(key: String) =
        Pref<Int?>(key, null, { getInt(it, -1).takeIf { v -> v >= 0 } }, { k, v -> if (v == null || v < 0) remove(k) else putInt(k, v) })

    /** Generated and stored on the first read. */
    fun GenerateStringPref(key: String, generate: () -> String) =
        Pref(key, null, { getString(it, null) ?: generate().also { v -> edit().putString(it, v).apply() } }, { k, v -> putString(k, v) })

    companion object {
        fun BooleanPref(key: String? = null, default: Boolean = false, pref: SharedPreferences? = null) =
            Pref(key, pref, { getBoolean(it, default) }, { k, v -> putBoolean(k, v) })
    }
}
