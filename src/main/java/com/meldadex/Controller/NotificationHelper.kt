/*
 * Callers build a helper, get a Builder from getNotification2 with their body text and tap intent,
 * may adjust it, then pass it to notify with an id. The helper wraps the system
 * NotificationManager and registers the channel first, because a notification posted to an unknown
 * channel is not shown on API 26 and above.
 */
package com.meldadex.Controller

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper

import com.meldadex.R

/**
 * Trip notifications on API 26 and above, where every notification needs a channel. The channel
 * is created (or kept, if it exists) when the helper is built.
 */
class NotificationHelper(base: Context) : ContextWrapper(base) {

    val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        // Once the channel exists, a later call with a different importance does not change it.
        // Editing IMPORTANCE_HIGH here therefore affects only devices where the channel has not
        // been created yet.
        manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH))
    }

    /**
     * Title and channel are fixed; only the body and the tap target vary. Auto-cancel removes the
     * notification when it is tapped.
     */
    fun getNotification2(body: String, intent: PendingIntent): Notification.Builder {
        return Notification.Builder(applicationContext, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(body)
                .setSmallIcon(R.drawable.top_logo)
                .setAutoCancel(true)
                .setContentIntent(intent)
    }

    /**
     * Posting again with an id that is still showing replaces that notification instead of adding
     * a second one.
     */
    fun notify(id: Int, builder: Notification.Builder) {
        manager.notify(id, builder.build())
    }

    companion object {
        /**
         * Changing this id creates a separate channel and leaves the old one in the system's
         * settings.
         */
        const val CHANNEL_ID = "trip"
    }
}
