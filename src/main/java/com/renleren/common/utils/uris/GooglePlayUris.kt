package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renleren.common.utils.UrlUtils

object GooglePlayUris {
    /** Opens the app's store page in the Play Store app, or on the web when there is none. */
    fun tryOpenForPackage(context: Context, packageName: String = context.packageName) {
        if (!UrlUtils.tryStartIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))))
            UrlUtils.tryStartIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
    }
}
