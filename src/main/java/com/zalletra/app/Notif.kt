/*
 * Builds and posts the app's notifications. The companion's factory methods choose a channel, a
 * title and a tap target for each kind of push: request updates, concierge chat, events, places
 * and collections. Each one returns a Notif whose empty fields are filled with defaults when the
 * notification is built. display() turns these fields into a Notification through
 * buildNotification and posts it. displayFake() instead passes the title, message and the same
 * PendingIntent to an INotificationDisplayer, then plays sound and vibration. The PendingIntent is
 * created once, on first need, and the intent field is cleared after that.
 */
package com.zalletra.app

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.SystemClock

import com.renleren.common.CFApp
import com.renleren.common.extensions.buildNotification
import com.renleren.common.extensions.sendNotification
import com.renleren.common.extensions.subscribeErrors
import com.renleren.common.extensions.subscribeLogs
import com.zalletra.R
import com.zalletra.content.ContentDetailActivity
import com.zalletra.content.PlaceIntentBuilder
import com.zalletra.guest.GuestHelper
import com.zalletra.guest.INotificationDisplayer
import com.zalletra.guestassistant.chat.ChatRepository
import com.zalletra.guestassistant.requests.RequestsRepository

import org.koin.standalone.StandAloneContext

/**
 * A null title passed in explicitly is replaced with the app name in init. The default intent
 * opens SplashScreen with the message as its "txt" extra.
 */
class Notif(
    private val context: Context,
    private var channelId: String,
    private val message: String,
    title: String? = defaultTitle(context),
    bitmap: Bitmap = defaultBitmap(context),
    intent: Intent = defaultIntent(context, message)
) {

    companion object {

        private val TAG = Notif::class.java.simpleName

        /* Add the different channels */
        init {
            // Runs once, when the companion is first initialised. Channels exist only from Android
            // O, so older versions skip this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // A failed delete is swallowed so that the two channels below are still created.
                try {
                    val notificationManager = CFApp.storedContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.deleteNotificationChannel("BACKGROUNDSERVICE")
                } catch (ignored: Exception) {
                }

                // Every factory below posts to the id of one of these two channel objects.
                createNotificationChannel(ChatChannel)
                createNotificationChannel(NotificationsChannel)
            }
        }

        private fun defaultLargeIconRes(): Int = R.mipmap.launcher_icon
        private fun defaultSmallIcon(): Int = R.mipmap.launcher_icon

        fun defaultTitle(context: Context): String = context.getString(R.string.app_name)
        private fun defaultBitmap(context: Context) = BitmapFactory.decodeResource(context.resources, defaultLargeIconRes())
        /**
         * With a null message no "txt" extra is added. NEW_TASK lets the activity start from a
         * non-activity context such as a service.
         */
        private fun defaultIntent(context: Context, message: String?) =
            Intent(context, SplashScreen::class.java).apply {
                message?.let {
                    putExtra("txt", message)
                }
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        fun defaultNotif(context: Context, message: String, title: String?): Notif {
            return Notif(
                context, NotificationsChannel.id, message, title
            )
        }

        /**
         * The fetchLatest refresh is only subscribed, not awaited. blockingGet then blocks the
         * calling thread until the request with this server id emits. If the stream completes
         * empty, firstOrError makes blockingGet throw.
         */
        fun requestNotesNotif(context: Context, message: String, title: String?, requestServerId: Long): Notif {
            val repository: RequestsRepository = StandAloneContext.getKoin().koinContext.get()
            repository.fetchLatest().subscribeLogs(TAG, "requestNotesNotif: Refresh Requests")
            val request = repository.observeRequestByServerId(requestServerId).firstOrError().blockingGet()

            // With typeName "Spa" and title "Booked" the title is "Spa - Booked", and with a null
            // title it is just "Spa". A null typeName drops the given title and uses the app name.
            val actualTitle = if (request.typeName != null) {
                if (title == null) request.typeName!! else request.typeName!! + " - " + title
            } else {
                defaultTitle(context)
            }

            // Opens the single request if that route resolves, and otherwise the request list.
            // requireNotNull throws IllegalArgumentException if neither route resolves.
            return Notif(
                context,
                NotificationsChannel.id,
                message,
                actualTitle,
                intent = requireNotNull(
                    AppRouteResolver.asIntent(BasicRouting.GuestAssistantRequest(requestServerId), context)
                        ?: AppRouteResolver.asIntent(BasicRouting.GuestAssistantRequests, context)
                )
            )
        }

        /**
         * Same as requestNotesNotif, except that it refreshes only this one request instead of
         * fetching the latest ones.
         */
        fun requestNotif(context: Context, message: String, title: String?, requestServerId: Long): Notif {
            val repository: RequestsRepository = StandAloneContext.getKoin().koinContext.get()
            repository.refreshRequestByServerId(requestServerId)
                .subscribeLogs(TAG, "requestNotif: Refresh Request $requestServerId")
            val request = repository.observeRequestByServerId(requestServerId).firstOrError().blockingGet()

            val actualTitle = if (request.typeName != null) {
                if (title == null) request.typeName!! else request.typeName!! + " - " + title
            } else {
                defaultTitle(context)
            }

            return Notif(
                context,
                NotificationsChannel.id,
                message,
                actualTitle,
                intent = requireNotNull(
                    AppRouteResolver.asIntent(BasicRouting.GuestAssistantRequest(requestServerId), context)
                        ?: AppRouteResolver.asIntent(BasicRouting.GuestAssistantRequests, context)
                )
            )
        }

        /**
         * The chat refresh is started before the check. When highPriorityRefresh is set, the
         * caller gets null and no notification is built.
         */
        fun conciergeNotif(context: Context, message: String, title: String?): Notif? {
            val repository: ChatRepository = StandAloneContext.getKoin().koinContext.get()
            repository.refresh().subscribeErrors("ConciergeNotif", "Refresh Chat")

            if (repository.highPriorityRefresh) {
                return null
            }

            // Guests who can skip sync go straight to the assistant route. If that route gives
            // null, getOrCreatePendingIntent falls back to the default intent. Other guests pass
            // through SplashScreen with "open" set to "chat".
            return Notif(
                context, ChatChannel.id, message, title
            ).also { notif ->
                notif.intent = if (GuestHelper.get().canSkipSync())
                    AppRouteResolver.asIntent(BasicRouting.GuestAssistant, context)
                else
                    Intent(context, SplashScreen::class.java).putExtra("open", "chat")
            }
        }

        fun eventNotif(context: Context, message: String, title: String?, pointId: Long): Notif {
            return Notif(context, NotificationsChannel.id, message, title).apply {
                // toInt keeps only the low 32 bits of the Long id, so ids above Int.MAX_VALUE
                // arrive changed.
                intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).eventId(pointId.toInt()).build()
            }
        }

        fun placeNotif(context: Context, message: String, title: String?, pointId: Long): Notif {
            return Notif(context, NotificationsChannel.id, message, title).apply {
                intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).pointId(pointId.toInt()).build()
            }
        }

        fun collectionNotif(context: Context, message: String, title: String?, collectionId: Long): Notif {
            return Notif(context, NotificationsChannel.id, message, title).apply {
                intent = PlaceIntentBuilder(context, ContentDetailActivity::class.java).collection(collectionId.toInt()).build()
            }
        }
    }

    /**
     * Null color and smallIcon fall back to their defaults in createNotification. pendingIntent is
     * filled lazily by getOrCreatePendingIntent.
     */
    private var color: Int? = null
    private var smallIcon: Int? = null
    private var bitmap: Bitmap? = null
    private var intent: Intent? = intent
    private var title: String? = title
    private var pendingIntent: PendingIntent? = null

    init {
        this.bitmap = bitmap
        this.intent = intent
        this.title = title ?: defaultTitle(context)
    }

    //region private methods

    private fun defaultColor() = 0

    /**
     * Each null field is replaced at build time: title with the app name, icon with the launcher
     * icon, color with 0 and bitmap with the decoded launcher icon.
     */
    private fun createNotification(): Notification {
        return context.buildNotification(
            message, title ?: defaultTitle(context), smallIcon ?: defaultSmallIcon(), color
                ?: defaultColor(), bitmap = bitmap ?: defaultBitmap(context),
            pendingIntent = getOrCreatePendingIntent(), channelId = channelId
        )
    }

    /**
     * Returns the pendingIntent created or creates a new one from the provided intent, or the default intent.
     */
    private fun getOrCreatePendingIntent(): PendingIntent {
        var pendingIntent = pendingIntent
        if (pendingIntent != null) return pendingIntent
        // Uptime in whole seconds, so 125400 ms gives request code 125. Pending intents made
        // within the same second share a code.
        val requestCode = (SystemClock.uptimeMillis() / 1000).toInt()
        pendingIntent = PendingIntent.getActivity(context, requestCode, intent
            ?: defaultIntent(context, message), 0)
        this.pendingIntent = pendingIntent
        // Once cached, the PendingIntent is returned on every later call, so the intent is no
        // longer read.
        this.intent = null
        return pendingIntent
    }
    //endregion

    fun display() {
        // Each call builds a new Notification from the current fields.
        context.sendNotification(createNotification())
    }

    fun displayFake() {
        // Built here only for its sound and vibration. Building it also caches the PendingIntent,
        // so the call below reuses the same one.
        val notification = createNotification()
        val notificationDisplayer: INotificationDisplayer = StandAloneContext.getKoin().koinContext.get()
        notificationDisplayer.show(context, title, message, null, getOrCreatePendingIntent())
        notification.playSoundAndVibration(context)
    }

}
