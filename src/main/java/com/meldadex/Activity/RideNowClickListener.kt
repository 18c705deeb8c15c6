/*
 * Holds the service and sub-service the user picked. On a tap it reads Home's current pickup and
 * drop, turns them into a distance, and hands that distance with a visible progress dialog to the
 * next step.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.location.Location
import android.view.View
import android.widget.Toast

import com.meldadex.R

/**
 * Submit on Home: needs both pickup and drop. The straight-line distance between them, in whole
 * kilometres, goes with the chosen service to the previous-trip check, which leads on to the fare.
 */
internal class RideNowClickListener(private val home: Home, private val serviceId: String, private val subServiceId: String,
                                    private val servicename: String, private val subservicename: String) : View.OnClickListener {
    override fun onClick(view: View) {
        val pickup = home.latLng
        val drop = home.latLng2
        if (pickup == null || drop == null) {
            // When both points are missing, only the pickup message is shown.
            Toast.makeText(home, if (pickup == null) R.string.choose_pickup else R.string.choose_drop, Toast.LENGTH_LONG).show()
            return
        }
        val metres = FloatArray(1)
        Location.distanceBetween(pickup.latitude, pickup.longitude, drop.latitude, drop.longitude, metres)
        // The distance is rounded to the nearest kilometre: 1499 m gives 1, 1500 m gives 2, and
        // points under 500 m apart give 0.
        val distance = Math.round(metres[0] / 1000.0).toString()

        val progressDialog = ProgressDialog(home)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        // The dialog is already showing when it is passed on, and nothing in this listener
        // dismisses it.
        home.CheckUserPreviousTripExit(home, serviceId, subServiceId, distance, servicename, subservicename, progressDialog)
    }
}
