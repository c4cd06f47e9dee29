package com.zalletra.common

import android.content.SharedPreferences
import com.renleren.common.CFApp
import com.renleren.common.PrefsHelper
import com.renleren.common.extensions.CFDuration
import com.renleren.common.utils.Log
import com.zalletra.BuildConfig
import com.zalletra.app.EntityConfig
import java.util.Calendar
import java.util.Date
import java.util.UUID
import org.koin.standalone.KoinComponent

object Registry : PrefsHelper, KoinComponent {
    private const val TAG = "Registry"

    override val prefs: SharedPreferences = CFApp.appPreferences


    ///////////////////////
    // region deviceId
    /**
     * Generated UUID identifying the device, created on first access
     */
    var deviceId by GenerateStringPref("uuid") { UUID.randomUUID().toString() }
    // endregion

    ///////////////////////
    // region originalEntityId
    /**
     * The original entity id; only non-negative values are kept
     */
    var originalEntityId by PositiveIntPref("original_entity_id")
    // endregion

    ///////////////////////
    // region originalAppId
    /**
     * The original app id; only non-negative values are kept
     */
    var originalAppId by PositiveIntPref("original_app_id")
    // endregion

    ///////////////////////
    // region appId
    /**
     * App Id obtained from the entity config
     */
    @JvmStatic
    var appId: Int?
        get() = EntityConfig.getAppId()?.toInt()

        @JvmStatic
        set(value) {
            // Clearing the app id removes the whole entity config rather than just the id.
            if (value == null) EntityConfig.removeConfig()
            else EntityConfig.setNewAppId(value)
        }

    /**
     * Runs on first access of the object, after the property initializers above, so the default is
     * written through EntityConfig only when it has no app id.
     */
    init {
        // Store the default appId when none is configured
        if (appId == null) appId = BuildConfig.APPID
    }
    // endregion

    ///////////////////////////////
    // region databaseVersion
    @JvmStatic
    var databaseVersion by IntPref("WDAA_DB_V", -1)
    // endregion

    ///////////////////////////////
    // region lastSuccessfulSync
    var lastSuccessfulSync: Date? = null

    /**
     * True when the last successful sync happened within the last 6 hours
     */
    val syncOk: Boolean
        get() {
            // With no recorded sync the state counts as stale, so a fresh install always reports
            // false until a sync sets this in memory; it is not persisted and resets on process
            // restart.
            val lastSync = lastSuccessfulSync ?: return false
            val duration = CFDuration(6, Calendar.HOUR)
            val limit = Calendar.getInstance()
            // Moves the limit back by the duration, e.g. at 14:00 the limit becomes 08:00 and a
            // sync at 08:00 or later passes, inclusive.
            limit.add(duration.unit, -duration.value.toInt())
            return lastSync.time >= limit.timeInMillis
        }
    // endregion

    ///////////////////////////////
    // region entity
    var hasChosenEntity by BooleanPref("has_choose_entity")
    // endregion

    ///////////////////////////////
    // region timezoneName
    var timezoneName by StringPref("timezone_name")
    // endregion

    ///////////////////////////////
    // region baseMultimediaUrl
    var baseMultimediaUrl by StringPref("base_multimedia_url")
    // endregion

    ///////////////////////////////
    // region groupMultimedia
    var groupMultimedia by StringPref("GROUP_MULTIMEDIA")
    // endregion
    ///////////////////////////////
    // region groupLogo
    var groupLogo by StringPref("GROUP_LOGO")
    // endregion
    ///////////////////////////////
    // region groupBackgroundColor

    var groupBackgroundColor by OptIntPref("GROUP_BG_COLOR")
    // endregion
    ///////////////////////////////
    // region groupForegroundColor
    var groupForegroundColor by OptIntPref("GROUP_FG_COLOR")
    // endregion
    ///////////////////////////////
    // region eventsSelectedCategory

    var eventsSelectedCategory by StringPref("selected_category_events")
    // endregion

    ///////////////////////////////
    // region chosenMember
    /**
     * Indicates that the user has already chosen a member
     */
    var hasChosenMember by BooleanPref("has_chose_member")
    // endregion

    ///////////////////////////////
    // region pin
    /**
     * The user's pin
     */
    var pin by StringPref("pin")
    // endregion

    ///////////////////////////////
    // region translationsHashCode
    var translationsHashCode by OptIntPref()
    // endregion

    ///////////////////////////////
    // region groupUsesNewLayout
    var groupUsesNewLayout by BooleanPref()
    // endregion

    fun clean(vararg keys: String) {
        // All removals go into one editor and are applied together asynchronously; passing no keys
        // applies an empty edit.
        val editor = prefs.edit()
        for (key in keys) {
            editor.remove(key)
        }
        editor.apply()
    }

    /**
     * Only the selected events category counts as user data here; clear calls this first.
     */
    fun clearUserStuff() {
        eventsSelectedCategory = null
    }

    /**
     * Resets entity and member choices and group branding, but keeps deviceId, appId,
     * originalAppId, databaseVersion, timezoneName, baseMultimediaUrl, pin and groupUsesNewLayout.
     */
    fun clear() {
        clearUserStuff()
        hasChosenEntity = false
        hasChosenMember = false
        translationsHashCode = null
        originalEntityId = null
        groupMultimedia = null
        groupLogo = null
        groupBackgroundColor = null
        groupForegroundColor = null
    }

    /**
     * Dumps every stored preference, including pin, to the debug log, then the derived ids;
     * reading deviceId here creates it if absent.
     */
    fun print() {
        Log.d(TAG, prefs.all.toString())
        Log.d(TAG, "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014")
        Log.d(TAG, "AppId: $appId")
        Log.d(TAG, "DeviceId: $deviceId")
        Log.d(TAG, "OriginalEntityId: $originalEntityId")
    }
}
