/*
 * Tracks app visibility from activity lifecycle callbacks. A count of started activities feeds a
 * BehaviorSubject that subscribers see as foreground changes. A static reference holds the
 * activity currently resumed. The callbacks need to be registered with the Application to get any
 * events.
 */
package com.zalletra.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/** Counts the started activities: the app is visible while one is. */
class LifecycleHandler : Application.ActivityLifecycleCallbacks {
    private var started = 0
    /**
     * Starts at false so a subscriber gets a value at once, even before any activity has started.
     */
    private val foreground = BehaviorSubject.createDefault(false)

    /**
     * distinctUntilChanged drops the repeated true that comes when a second activity starts while
     * one is already visible.
     */
    val isInForegroundObservable: Observable<Boolean> = foreground.distinctUntilChanged()

    val isVisible: Boolean get() = started > 0

    override fun onActivityStarted(activity: Activity) {
        started++
        foreground.onNext(true)
    }

    override fun onActivityStopped(activity: Activity) {
        // Android starts the incoming activity before it stops the outgoing one, so during a
        // switch the count stays above zero and no false is emitted.
        started--
        foreground.onNext(isVisible)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Clears the field only when the pausing activity is the stored one, so a resume that was
        // already recorded for another activity is kept.
        if (resumedActivity === activity) resumedActivity = null
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit

    companion object {
        /** The activity on screen, if any (for in-app banners). */
        var resumedActivity: Activity? = null
            private set
    }
}
