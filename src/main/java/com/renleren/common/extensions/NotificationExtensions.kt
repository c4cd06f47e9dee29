/*
 * Builds an auto-cancelling big-text notification and posts notifications with ids taken from one
 * shared counter.
 */
package com.renleren.common.extensions

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Seeded from the clock truncated to Int; incrementAndGet gives each call a distinct id, even
 * across threads, and wraps past Int.MAX_VALUE.
 */
private val notificationIds = AtomicInteger(System.currentTimeMillis().toInt())

/**
 * The big-text style shows the whole message when the notification is expanded, while the content
 * text shows it collapsed.
 */
fun Context.buildNotification(
    message: String,
    title: String,
    smallIcon: Int,
    color: Int,
    bitmap: Bitmap,
    pendingIntent: PendingIntent,
    channelId: String
): Notification = NotificationCompat.Builder(this, channelId)
    .setContentTitle(title)
    .setContentText(message)
    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
    .setSmallIcon(smallIcon)
    .setColor(color)
    .setLargeIcon(bitmap)
    .setContentIntent(pendingIntent)
    .setAutoCancel(true)
    .build()

/** Posts with a new id, so it never replaces an earlier notification. */
fun Context.sendNotification(notification: Notification) =
    NotificationManagerCompat.from(this).notify(notificationIds.incrementAndGet(), notification)
