/*
 * Holds a value or an error; success means the error is null, even when the value is null too.
 */
package com.renleren.common.extensions

class CFResult<T> private constructor(val value: T?, val error: Throwable?) {
    val isSuccess get() = error == null

    companion object {
        fun <T> success(value: T?) = CFResult(value, null)
        fun <T> failure(error: Throwable) = CFResult<T>(null, error)
    }
}
