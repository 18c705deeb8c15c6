/*
 * Shows a modal alert built from the alert_notification_popup layout. The message goes into
 * msglaert, and only the con_ok tap closes it. Both overloads are companion functions, so they
 * need no DialogBox instance. The context passed in must be able to show a dialog window. One
 * overload runs a callback and clears the app's notifications; the other only dismisses.
 */
package com.meldadex.Controller

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.meldadex.R

class DialogBox : Activity() {

    companion object {

        fun setNoData(context: Context, s: String, runnable: Runnable) {

            val view: View = LayoutInflater.from(context).inflate(R.layout.alert_notification_popup, null)
            val mbuilder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog)
                    .setView(view)
            // show() comes first, so setCancelable and the background change apply to a dialog
            // that is already on screen.
            val mAlertDialog = mbuilder.show()
            // Back presses and outside taps are ignored, so con_ok is the only way out.
            mAlertDialog.setCancelable(false)
            mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val done = view.findViewById(R.id.con_ok) as TextView
            var errormsg =  view.findViewById(R.id.msglaert) as TextView
            errormsg?.text = s

            done.setOnClickListener {
                // The callback runs before the dismiss and before the notifications are cleared.
                runnable.run()

                mAlertDialog.dismiss()
                var notificationManager: NotificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // This removes every notification this app has posted, not just one.
                notificationManager.cancelAll()
            }
        }


        /**
         * Uses the same layout and behaviour but has no callback, and tapping con_ok only
         * dismisses.
         */
        fun setNoData(context: Context, s: String) {

            val view: View = LayoutInflater.from(context).inflate(R.layout.alert_notification_popup, null)
            val mbuilder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog)
                    .setView(view)
            val mAlertDialog = mbuilder.show()
            mAlertDialog.setCancelable(false)
            mAlertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val done = view.findViewById(R.id.con_ok) as TextView
            var errormsg =  view.findViewById(R.id.msglaert) as TextView
            errormsg?.text = s

            done.setOnClickListener {
                mAlertDialog.dismiss()
            }
        }
    }

}
