/*
 * Either a Google Analytics Tracker to send hits to, or none.
 */
package com.zalletra.common

import com.google.android.gms.analytics.Tracker

sealed class ConfiguredTracker {
    class WithTracker(val tracker: Tracker) : ConfiguredTracker() {}
    object NoTracker : ConfiguredTracker()
}
