// Stand-in for com.google.firebase:firebase-iid: its tokens come from Google's servers, which
// can't be reached, so each install makes its own token and keeps it in SharedPreferences.
package com.google.firebase.iid

import android.app.ActivityThread
import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class FirebaseInstanceId private constructor(private val prefs: SharedPreferences) {

    fun getToken(authorizedEntity: String, scope: String): String {
        val key = "$authorizedEntity|$scope"
        return prefs.getString(key, null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
    }

    companion object {
        @JvmStatic
        fun getInstance() = FirebaseInstanceId(
                ActivityThread.currentApplication().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE))
    }
}
