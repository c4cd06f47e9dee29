/*
 * Helpers for simple alerts. toSimpleAlertStr checks the most specific cases first:
 * UnknownHostException, ConnectException and SocketTimeoutException are all IOExceptions, so they
 * must come before the generic IOException branch. Other errors show their own message, or fall
 * back to the generic text when it is null.
 */
package com.zalletra.common

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.renleren.common.utils.NetworkingUtils
import com.zalletra.app.t
import com.zalletra.common.keys.AppTranslationKeys
import java.io.IOException
import java.util.concurrent.TimeoutException

/**
 * The OK button has no listener, so it only closes the dialog.
 */
fun Context.buildOkAlert(title: CharSequence?, message: CharSequence?): AlertDialog.Builder =
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null)

/** The text a guest is shown for an error: no internet, a time-out, or the error's own message. */
fun Throwable.toSimpleAlertStr(): String = when (this) {
    is NetworkingUtils.NotConnectedException, is NetworkingUtils.ServerUnavailableException, is java.net.UnknownHostException, is java.net.ConnectException -> t(AppTranslationKeys.NO_INTERNET)
    is TimeoutException, is java.net.SocketTimeoutException -> t(AppTranslationKeys.PHONE_WEAK_INTERNET)
    is IOException -> t(AppTranslationKeys.UNEXPECTED_ERROR_TRY_LATER)
    else -> message ?: t(AppTranslationKeys.UNEXPECTED_ERROR_TRY_LATER)
}
