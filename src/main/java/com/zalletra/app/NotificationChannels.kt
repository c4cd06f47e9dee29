/*
 * Defines the app's two notification channels by id, name and importance, and registers a given
 * one with the system. Also plays a notification's sound and vibration directly, without posting
 * it. Registering a channel needs Android O or later, as the TargetApi mark states, and
 * createNotificationChannel does no version check, so its caller has to check the version.
 */
package com.zalletra.app

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.renleren.common.CFApp

/** A channel the app posts its notifications on. */
open class AppNotificationChannel(val id: String, val name: String, val importance: Int)

/**
 * High importance lets chat notifications make a sound and appear as heads-up banners.
 */
object ChatChannel : AppNotificationChannel("CHAT", "Chat", NotificationManager.IMPORTANCE_HIGH)

object NotificationsChannel : AppNotificationChannel("NOTIFICATIONS", "Notifications", NotificationManager.IMPORTANCE_DEFAULT)

@TargetApi(Build.VERSION_CODES.O)
fun createNotificationChannel(channel: AppNotificationChannel) {
    val manager = CFApp.storedContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(NotificationChannel(channel.id, channel.name, channel.importance))
}

/** Plays the notification's sound (or the default one) and vibrates, as a posted notification would. */
fun Notification.playSoundAndVibration(context: Context) {
    // Falls back to the system's default notification sound when the notification sets none.
    @Suppress("DEPRECATION")
    val uri = sound ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    // getRingtone may return null; then no sound plays, but the vibration below still runs.
    RingtoneManager.getRingtone(context, uri)?.apply {
        audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
        play()
    }
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    // The default pattern waits 0 ms, vibrates 250 ms, pauses 250 ms and vibrates 250 ms; the
    // repeat index of -1 plays it once.
    @Suppress("DEPRECATION")
    val pattern = vibrate ?: longArrayOf(0, 250, 250, 250)
    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
}
