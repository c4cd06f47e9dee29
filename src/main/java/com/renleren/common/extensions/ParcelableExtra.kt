/*
 * Property delegate that keeps a Parcelable in an Intent under the property's name.
 */
package com.renleren.common.extensions

import android.content.Intent
import android.os.Parcelable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** An Intent extra named after the property. */
class ParcelableExtra<T : Parcelable> : ReadWriteProperty<Intent, T?> {
    /**
     * The untyped getParcelableExtra is deprecated from API 33; its result is inferred as T.
     */
    @Suppress("DEPRECATION")
    override fun getValue(thisRef: Intent, property: KProperty<*>): T? = thisRef.getParcelableExtra(property.name)

    override fun setValue(thisRef: Intent, property: KProperty<*>, value: T?) {
        // Writing null stores a null extra, and later reads return null.
        thisRef.putExtra(property.name, value)
    }
}
