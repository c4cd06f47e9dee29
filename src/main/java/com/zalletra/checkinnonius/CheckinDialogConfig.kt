/*
 * Bundles the settings for a check-in dialog into one parcelable value; only feature and
 * pendingIntent must be given, and the rest have defaults.
 */
package com.zalletra.checkinnonius

import android.content.Intent
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CheckinDialogConfig(
    val feature: String,
    val pendingIntent: Intent?,
    val icon: Int? = null,
    val title: CharSequence? = null,
    val initialMessage: CharSequence? = null,
    val successMessage: CharSequence? = null,
    val successContinueButton: String? = null,
    val waitForRegistration: Boolean = false
) : Parcelable
