/*
 * Builds the intent for a ride in the Cabify app, and falls back to the app's store page when the
 * app cannot be launched.
 */
package com.renleren.common.utils.uris

import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

object Cabify {
    private const val PACKAGE = "com.cabify.rider"

    /** A journey in the Cabify app to the location (if any); its store page when the app is not installed. */
    fun requestRide(context: Context, location: Location?, name: String?): Intent {
        if (context.packageManager.getLaunchIntentForPackage(PACKAGE) == null)
            return Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE"))
        val uri = Uri.Builder().scheme("cabify").authority("cabify").path("journey")
        if (location != null) {
            val loc = JSONObject().put("latitude", location.latitude).put("longitude", location.longitude)
            val stop = JSONObject().put("loc", loc).put("name", name ?: "")
            // The one stop goes as JSON in the json query parameter, e.g.
            // {"stops":[{"loc":{"latitude":38.7,"longitude":-9.1},"name":""}]} when no name is
            // given; with no location the bare journey link is used.
            uri.appendQueryParameter("json", JSONObject().put("stops", JSONArray().put(stop)).toString())
        }
        return Intent(Intent.ACTION_VIEW, uri.build())
    }
}
