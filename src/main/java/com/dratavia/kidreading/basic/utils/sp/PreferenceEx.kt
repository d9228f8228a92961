/*
 * Backs Kotlin delegated properties with MMKV storage, keying each value by the property's name
 * inside a store picked from the owning object's class. Reads dispatch on the property's declared
 * type first, for Long, Int, Float, Boolean and String. They then use a supplied element class for
 * lists, then a Parcelable default, and otherwise parse JSON into a class. Writes dispatch on the
 * runtime type of the new value instead, so a value must be written in the form its property's
 * read branch expects.
 */
package com.dratavia.kidreading.basic.utils.sp

import android.os.Parcelable
import com.alibaba.fastjson.JSON
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceEx<V : Any?>(
    val default: V? = null,
    private var clazz: Class<*>? = null
) : ReadWriteProperty<Any?, V> {

    @Suppress("IMPLICIT_CAST_TO_ANY")
    private fun Any?.findPreference(
        property: KProperty<*>
    ): V {

        val mmkv = mmkv()
        val returnType = property.returnType
        val res: Any? = when {
            returnType.isTypeLong() -> mmkv.decodeLong(property.name, default as? Long ?: 0L)
            returnType.isTypeInt() -> mmkv.decodeInt(property.name, default as? Int ?: 0)
            returnType.isTypeFloat() -> mmkv.decodeFloat(property.name, default as? Float ?: 0F)
            returnType.isTypeBoolean() -> mmkv.decodeBool(property.name, default as? Boolean ?: false)
            returnType.isTypeString() -> mmkv.decodeString(property.name, default as? String)
            // Lists are read as JSON arrays only when an element class was given, and that class
            // is the element type passed to parseArray.
            clazz != null && (returnType.isTypeList() || returnType.isTypeArrayList() || returnType.isTypeMutableList()) -> {
                val jsonString = mmkv.decodeString(property.name)
                JSON.parseArray(jsonString, clazz)
            }
            // This branch is chosen by the default's runtime type, so a Parcelable property
            // reaches it only with a non-null Parcelable default.
            default is Parcelable -> {
                mmkv.decodeParcelable(property.name, (default as Parcelable).javaClass, default)
            }
            else -> {
                if (clazz == null && default != null) {
                    // Stores the default's class in the field, so later reads of an object with no
                    // explicit class parse into that same type.
                    clazz = default::class.java
                }
                val jsonString = mmkv.decodeString(property.name)
                JSON.parseObject(jsonString, clazz)
            }
        }

        // The primitive decodes already applied the default, so this fallback matters for absent
        // strings, lists and objects. For example, deviceUUID with nothing stored and a null
        // default returns null.
        return (res ?: default) as V
    }

    private fun Any?.putPreference(
        key: String,
        value: V
    ) {
        val mmkv = mmkv()
        when (value) {
            null -> {
                // Assigning null deletes the key, so the next read returns the default again.
                mmkv.removeValueForKey(key)
            }
            is Long -> {
                mmkv.encode(key, value)
            }
            is Int -> {
                mmkv.encode(key, value)
            }
            is Float -> {
                mmkv.encode(key, value)
            }
            is Boolean -> {
                mmkv.encode(key, value)
            }
            is String -> {
                mmkv.encode(key, value)
            }
            is Parcelable -> {
                mmkv.encode(key, value)
            }
            else -> {
                mmkv.encode(key, JSON.toJSONString(value))
            }
        }
    }

    // One MMKV store per owner class, named after its simple name
    private fun Any?.mmkv(): MMKV {
        // A null receiver, as with top-level properties, falls back to the store with ID default.
        return MMKV.mmkvWithID(if (this != null) this::class.simpleName else "default")
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): V = thisRef.findPreference(property)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: V) = thisRef.putPreference(property.name, value)
}
