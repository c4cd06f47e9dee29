/*
 * Opens links and intents without crashing when no app can take them: tryAll turns a string into a
 * VIEW intent and hands it to tryStartIntent, which returns false instead of throwing.
 */
package com.renleren.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object UrlUtils {
    private const val TAG = "UrlUtils"

    /** Opens any link (web, tel:, mailto:, geo:...); one without a scheme is taken as a web address. */
    fun tryAll(context: Context, link: String) {
        val uri = Uri.parse(link.trim()).let { if (it.scheme == null) Uri.parse("http://${link.trim()}") else it }
        tryStartIntent(context, Intent(Intent.ACTION_VIEW, uri))
    }

    fun tryStartIntent(context: Context, intent: Intent): Boolean = try {
        // A context that is not an Activity has no task to start into, so Android needs NEW_TASK
        // there.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        Log.w(TAG, "No app for $intent", e)
        false
    }

    fun canHandleIntent(context: Context, intent: Intent, defaultOnly: Boolean): Boolean =
        context.packageManager.queryIntentActivities(intent, if (defaultOnly) PackageManager.MATCH_DEFAULT_ONLY else 0).isNotEmpty()
}
