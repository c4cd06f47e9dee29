package com.zalletra.concierge

import android.content.Context
import com.renleren.common.CFApp

/**
 * The concierge registration that app versions up to 859 kept in their own preferences file;
 * every value is null when there is none.
 */
class OldConcierge {
    private val prefs = CFApp.storedContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val conciergeUserName: String? get() = prefs.getString("concierge_user_name", null)
    val phoneNumber: String? get() = prefs.getString("concierge_phone_number", null)
    val email: String? get() = prefs.getString("concierge_email", null)
    val roomNumber: String? get() = prefs.getString("concierge_room_number", null)
    val conciergeUserCode: String? get() = prefs.getString("concierge_user_code", null)

    /** Deletes the old registration. */
    fun reset() {
        prefs.edit().clear().apply()
    }

    companion object {
        const val PREFS = "concierge"
    }
}
