/*
 * Supplies the pref factory for declaring MMKV-backed properties and the KType predicates
 * PreferenceEx uses to choose an encoding. Each predicate compares the type's classifier with a
 * Kotlin class, so nullability is ignored: a Boolean? property matches isTypeBoolean just as
 * Boolean does.
 */
package com.dratavia.kidreading.basic.utils.sp

import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * The class argument is needed only for list or JSON-object properties; primitive, String and
 * Parcelable properties can leave it null.
 */
fun <T> pref(default: T? = null, clazz: Class<*>? = null): PreferenceEx<T> = PreferenceEx(default, clazz)

inline fun KType.isClass(cls: KClass<*>) = this.classifier == cls

/**
 * Accepts both the Kotlin class and the KClass of the JVM primitive, so either classifier form
 * matches.
 */
inline fun KType.isTypeLong() = isClass(Long::class) || isClass(Long::class.javaPrimitiveType!!.kotlin)

inline fun KType.isTypeInt() = isClass(Int::class) || isClass(Int::class.javaPrimitiveType!!.kotlin)

inline fun KType.isTypeFloat() = isClass(Float::class) || isClass(Float::class.javaPrimitiveType!!.kotlin)

inline fun KType.isTypeDouble() = isClass(Double::class) || isClass(Double::class.javaPrimitiveType!!.kotlin)

inline fun KType.isTypeString() = isClass(String::class)

inline fun KType.isTypeBoolean() = isClass(Boolean::class) || isClass(Boolean::class.javaPrimitiveType!!.kotlin)

inline fun KType.isTypeChar() = isClass(Char::class) || isClass(Char::class.javaPrimitiveType!!.kotlin)

inline fun KType.isTypeShort() = isClass(Short::class) || isClass(Short::class.javaPrimitiveType!!.kotlin)

inline fun KType.isTypeByte() = isClass(Byte::class) || isClass(Byte::class.javaPrimitiveType!!.kotlin)

inline fun KType.isTypeList() = isClass(List::class) || isClass(MutableList::class)

inline fun KType.isTypeArrayList() = isClass(ArrayList::class) || isClass(java.util.ArrayList::class)

inline fun KType.isTypeByteArray() = isClass(ByteArray::class)

inline fun KType.isTypeMutableList() = isClass(List::class)
