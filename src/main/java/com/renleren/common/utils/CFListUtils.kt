/*
 * Varargs list builder for Java callers; it returns a copy of the arguments.
 */
package com.renleren.common.utils

object CFListUtils {
    @JvmStatic
    fun <T> list(vararg items: T): List<T> = items.toList()
}
