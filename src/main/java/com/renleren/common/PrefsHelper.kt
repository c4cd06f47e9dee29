package com.renleren.common

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Preference-backed properties. The key defaults to the property name; the store is the given
 * preferences or else the owner's [prefs].
 */
interface PrefsHelper {
    val prefs: SharedPreferences

    abstract class Pref<T>(private val key: String?, private val pref: SharedPreferences?) : ReadWriteProperty<Any?, T> {
        protected abstract fun SharedPreferences.read(key: String): T
        protected abstract fun SharedPreferences.Editor.write(key: String, value: T)

        private fun store(thisRef: Any?) = pref ?: (thisRef as PrefsHelper).prefs

        override fun getValue(thisRef: Any?, property: KProperty<*>): T = store(thisRef).read(key ?: property.name)

        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) =
            store(thisRef).edit().apply { write(key ?: property.name, value) }.apply()
    }

    class BooleanPref(key: String? = null, private val default: Boolean = false, pref: SharedPreferences? = null) : Pref<Boolean>(key, pref) {
        override fun SharedPreferences.read(key: String) = getBoolean(key, default)
        override fun SharedPreferences.Editor.write(key: String, value: Boolean) { putBoolean(key, value) }
    }

    class StringPref(key: String? = null) : Pref<String?>(key, null) {
        override fun SharedPreferences.read(key: String): String? = getString(key, null)
        override fun SharedPreferences.Editor.write(key: String, value: String?) {
            if (value == null) remove(key) else putString(key, value)
        }
    }

    class IntPref(key: String, private val default: Int) : Pref<Int>(key, null) {
        override fun SharedPreferences.read(key: String) = getInt(key, default)
        override fun SharedPreferences.Editor.write(key: String, value: Int) { putInt(key, value) }
    }

    open class OptIntPref(key: String? = null) : Pref<Int?>(key, null) {
        override fun SharedPreferences.read(key: String): Int? = if (contains(key)) getInt(key, 0) else null
        override fun SharedPreferences.Editor.write(key: String, value: Int?) {
            if (value == null) remove(key) else putInt(key, value)
        }
    }

    /** Negative values are not kept: writing one removes the key. */
    class PositiveIntPref(key: String) : OptIntPref(key) {
        override fun SharedPreferences.read(key: String): Int? = getInt(key, -1).takeIf { it >= 0 }
        override fun SharedPreferences.Editor.write(key: String, value: Int?) {
            if (value == null || value < 0) remove(key) else putInt(key, value)
        }
    }

    /** Generates and stores the value on the first read. */
    class GenerateStringPref(key: String, private val generate: () -> String) : Pref<String>(key, null) {
        override fun SharedPreferences.read(key: String): String =
            getString(key, null) ?: generate().also { edit().putString(key, it).apply() }
        override fun SharedPreferences.Editor.write(key: String, value: String) { putString(key, value) }
    }
}
