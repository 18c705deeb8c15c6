/*
 * Turns incoming data messages into a system notification and, for most message types, also opens
 * a screen straight away. onMessageReceived copies the payload's fields into instance properties.
 * GenerateNotification then calls getNotificationIntent, which reads type and driversId from those
 * properties. So the parse step must run first and must fill every field. The type value picks the
 * target activity. API level picks how the notification is built: NotificationHelper on Android O
 * and later, NotificationCompat below it.
 */
package com.meldadex.Firebase

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.meldadex.Activity.Current_Trip
import com.meldadex.Activity.Home
import com.meldadex.Activity.LiveTrip
import com.meldadex.Activity.Payment
import com.meldadex.Controller.NotificationHelper
import com.meldadex.R
import com.meldadex.Util.Pref_Master


import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    val TAG = "Service"
    var title: String? = null
    var image: String? = null
    var icon: String? = null
    var type: String? = null
    var text: String? = null
    var sound: String? = null
    var bedge: String? = null
    var pref_Master: Pref_Master? = null
    var driversId: String? = null
    var noti: NotificationHelper? = null

    var builder2: Notification.Builder?= null

    /**
     * Pref_Master is rebuilt on every message, so driversId is saved into it without keeping an
     * earlier instance.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        Log.d(TAG, "Notification Message Body: " + remoteMessage!!.data)

        pref_Master = Pref_Master(this)

        try {
            // getString throws JSONException when any of these keys is missing. The catch below
            // then logs it, and no notification or screen follows for that message.
            val jsonObject = JSONObject(remoteMessage.data)
            icon = jsonObject.getString("icon")
            text = jsonObject.getString("text")
            type = jsonObject.getString("type")
            bedge = jsonObject.getString("bedge")
            image = jsonObject.getString("image")
            sound = jsonObject.getString("sound")
            title = jsonObject.getString("title")
            // A cancelled message keeps whatever driversId was already held. Every other type must
            // carry driversId, which is both stored here and saved to preferences.
            if ((type!! != "cancelled") && jsonObject.getString("driversId") != null) {
                driversId = jsonObject.getString("driversId")
                pref_Master!!.driverIdtext = driversId
            }
            Log.e("Piyush", "Notification--1")
            GenerateNotification(text!!)
        } catch (e: JSONException) {
            Log.e(TAG, "Failed to fetch URL: ", e)

        }

    }


    private fun GenerateNotification(message: String) {
        // A null intent means an unrecognised type, and then nothing is posted. It is built once,
        // since building it also opens the screen.
        val notificationIntent = getNotificationIntent()
        if (notificationIntent != null) {
            Log.e("Piyush", "Notification--1")

            // FLAG_ONE_SHOT makes the pending intent usable only once, so tapping the same
            // notification a second time does nothing.
            val contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT)

            // NotificationHelper is used only on O and later, and what it builds is posted under
            // id 1200. If getNotification2 returns null, nothing is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                noti = NotificationHelper(this)
                builder2 = null
                builder2 = noti!!.getNotification2(message,contentIntent)
                if (builder2 != null)
                noti!!.notify(1200,builder2!!)
            } else {

                val bmp: Bitmap = BitmapFactory.decodeResource(this.resources, R.drawable.top_logo)
                // A copy of the decoded logo is used as the large icon; the small icon uses the
                // same drawable.
                val largeIcon = Bitmap.createBitmap(bmp)

                val NOTIFICATION_DEFAULT_SOUND = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.top_logo)
                        .setLargeIcon(largeIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(NOTIFICATION_DEFAULT_SOUND)
                        .setContentIntent(contentIntent)
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setWhen(System.currentTimeMillis())

                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The fixed id 0 means each new notification on older devices replaces the
                // previous one rather than stacking.
                notificationManager.notify(0, notificationBuilder.build())
            }

        }
    }

    //Checking the type and passing class wise
    fun getNotificationIntent(): Intent? {

        // Mapping: onGoing goes to LiveTrip and buy goes to Current_Trip, both with driversId as
        // an extra. completed goes to Payment and cancelled goes to Home. Recent also goes to Home
        // but is the only type not started immediately. Any other type returns null.
        var notificationintent: Intent? = null
        Log.e("Piyush", "Notification--2$type")
        if (type!! == "onGoing") {
            notificationintent = Intent(this, LiveTrip::class.java)
            // The extra takes the current driversId before the field is cleared a few lines later,
            // so the reset does not empty what the screen receives.
            notificationintent!!.putExtra("driversId", driversId)
            notificationintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // Starting from a Service context requires FLAG_ACTIVITY_NEW_TASK, which is set just
            // before.
            startActivity(notificationintent)
            driversId = ""
        } else if (type!! == "buy") {
            notificationintent = Intent(this, Current_Trip::class.java)
            notificationintent!!.putExtra("driversId", driversId)
            notificationintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(notificationintent)
            driversId = ""
        } else if (type!! == "Recent" ) {
            // Recent news opens Home, the app's main screen.
            notificationintent = Intent(this, Home::class.java)
            // Here the screen opens only when the notification is tapped, through the pending
            // intent.
            notificationintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            driversId = ""

        }else if (type!! == "completed") {
            notificationintent = Intent(this, Payment::class.java)
            notificationintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(notificationintent)
            driversId = ""

        } else if (type!! == "cancelled") {
            Log.e("Piyush", "Notification--3$type")
            notificationintent = Intent(this, Home::class.java)
            notificationintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(notificationintent)
            driversId = ""

        }

        return notificationintent

    }


}
