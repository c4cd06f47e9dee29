// Stand-in for Koin 1.0's definition parameters (org.koin:koin-core, not served by Maven Central).
package org.koin.core.parameter

typealias ParameterDefinition = () -> List<Any>

fun emptyParameterDefinition(): ParameterDefinition = { emptyList() }
