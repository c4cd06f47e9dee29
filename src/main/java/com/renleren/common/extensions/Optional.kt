/*
 * Boxes a nullable value; equality and hashing follow the value.
 */
package com.renleren.common.extensions

data class Optional<T>(val value: T?)
