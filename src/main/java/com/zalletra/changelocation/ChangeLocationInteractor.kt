package com.zalletra.changelocation

import android.content.Context
import io.reactivex.Completable

/** Leaves the current group member (or location) and starts the app again from the splash sync. */
interface ChangeLocationInteractor {
    /** Checks that the server can be reached, optionally asks the user, then clears the member's data and restarts. */
    fun changeLocation(context: Context, askForConfirmation: Boolean): Completable

    fun isServiceUp(context: Context): Boolean
}
