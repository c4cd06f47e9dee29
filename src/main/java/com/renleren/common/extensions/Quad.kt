/*
 * Immutable four-value tuple, like Pair and Triple, with covariant types.
 */
package com.renleren.common.extensions

data class Quad<out A, out B, out C, out D>(val first: A, val second: B, val third: C, val fourth: D)
