/*
 * Handles the confirm reply as a JSON array where element 0 is the status and element 2 is a flag.
 * Only when the status equals 200 and the flag equals 1 does it write "0" to each driver's order
 * entry under the user and then start GPS_Service. Any other status or flag leaves no trace apart
 * from the dismissed dialog and the logs.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Build
import android.util.Log
import com.android.volley.Response
import com.google.firebase.database.FirebaseDatabase
import com.meldadex.Controller.Config
import com.meldadex.Service.GPS_Service
import org.json.JSONArray

class ConfirmBookingSendNotificationConfirmResponseListener(val booking: ConfirmBooking, private val progressDialog: ProgressDialog): Response.Listener<String> {
    override fun onResponse(response: String) {
        Log.e("Response 11", response)
        progressDialog.dismiss()
        Log.e("Response", response)
        // A body that is not a JSON array throws JSONException here, and nothing in this listener
        // catches it.
        val res = JSONArray(response)

        Log.e("Status", "" + res.get(0))
        progressDialog.dismiss()
        // get returns Any, so this is an equals check against a boxed Int: a status of 200
        // matches, but a string "200" or a long value does not.
        if (res.get(0) == 200)
        {
            // If the array has fewer than three elements, get(2) throws JSONException.
            if(res.get(2) == 1) {
                for (i in 0 until booking.driverID!!.size) {
                    val root =
                        FirebaseDatabase.getInstance().getReference(Config.dbname).child("trip")

                    // Each write's completion triggers a second write for the same index at the
                    // path without the user id.
                    root.child(booking.pref_Master!!.uid!!).child(booking.driverID!![i]).child("orderid")
                        .child(booking.pref_Master!!.leadIdtext.toString()).setValue("0")
                        .addOnCompleteListener(
                            ConfirmBookingSendNotificationConfirmCompleteListener(
                                this,
                                i
                            )
                        )

                }
                val service = Intent(
                    booking.applicationContext,
                    GPS_Service::class.java
                )
                // On API 26 and above, the intent comes from getServiceIntent and is started
                // through the application context. Below 26, the plain GPS_Service intent is
                // started through the activity.
                if (Build.VERSION.SDK_INT >= 26) {
                    booking.applicationContext.startService(
                        booking.getServiceIntent(
                            booking.applicationContext
                        )
                    )
                } else
                    booking.startService(service)
            }
        }

    }

}
