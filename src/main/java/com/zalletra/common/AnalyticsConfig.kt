package com.zalletra.common

/**
 * Either no analytics at all or a Google Analytics id with a dry-run flag
 *
 */
sealed class AnalyticsConfig {

    object NoAnalytics : AnalyticsConfig()
    data class AnalyticsDefinition(val googleAnalyticsId: String, val dryRun: Boolean = false) : AnalyticsConfig()

    companion object {
        /**
         * Blank or whitespace-only ids give NoAnalytics; otherwise the id is trimmed, so " UA-1 "
         * and "UA-1" configure alike.
         */
        fun makeAnalyticsConfig(id: String? = null, dryRun: Boolean = false): AnalyticsConfig =
                id?.trim()?.takeIf { it.isNotEmpty() }?.let { AnalyticsDefinition(it, dryRun) }
                        ?: NoAnalytics
    }
}
