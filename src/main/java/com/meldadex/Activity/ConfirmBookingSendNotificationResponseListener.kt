/*
 * Handles any successful reply without reading its body. It dismisses the dialog and writes "0" to
 * trip/<uid>/<driver>/orderid/<lead id> for every driver. Each write chains
 * ConfirmBookingSendNotificationCompleteListener with its driver index, and then GPS_Service is
 * started.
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

class ConfirmBookingSendNotificationResponseListener(val booking: ConfirmBooking, private val progressDialog: ProgressDialog): Response.Listener<String> {
    override fun onResponse(response: String) {
        Log.e("Response 11",response)
        progressDialog.dismiss()

        // With an empty driverID list no writes happen, but the service is still started below.
        for (i in 0 until booking.driverID!!.size) {
            val root =
                FirebaseDatabase.getInstance().getReference(Config.dbname).child("trip")

            root.child(booking.pref_Master!!.uid!!).child(booking.driverID!![i]).child("orderid")
                .child(booking.pref_Master!!.leadIdtext.toString()).setValue("0")
                .addOnCompleteListener(ConfirmBookingSendNotificationCompleteListener(this,i))

        }

        val service = Intent(booking.applicationContext, GPS_Service::class.java)
        // On API 26 and above, the service starts through getServiceIntent; below that, through
        // the plain intent.
        if(Build.VERSION.SDK_INT>=26) {
            booking.applicationContext.startService(booking.getServiceIntent(booking.applicationContext))
        }else
            booking.startService(service)


    }

}
