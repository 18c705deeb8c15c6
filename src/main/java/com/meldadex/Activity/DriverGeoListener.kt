/*
 * Keeps Home's map markers and its arrayList of Customer entries in step with the drivers that a
 * GeoFire query reports inside its area. A driver entering the area gets a car marker, an entry
 * keyed by its snapshot key, and a start of the GPS service. A driver leaving the area loses its
 * marker and entry through a match on that key. After the initial drivers are delivered,
 * onGeoQueryReady passes control to Home.live. All of this state lives in Home, which is reached
 * through the callback.
 */
package com.meldadex.Activity

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.os.Build
import android.util.Log
import android.view.View

import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryDataEventListener
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.meldadex.Model.Customer
import com.meldadex.R
import com.meldadex.Service.GPS_Service

class DriverGeoListener(private val callback: HomeDriverMapReadyCallback) : GeoQueryDataEventListener {

    @SuppressLint("MissingPermission")
    override fun onDataEntered(childSnapshot: DataSnapshot, location: GeoLocation) {

        if (childSnapshot.key == null) {
            callback.home.key = ""
        }
        callback.home.key = childSnapshot.key
        Log.e("KEYYS", callback.home.key)
        callback.home.geoLocation = location
        // GeoFire stores a location under child "l", with latitude at index 0 and longitude at
        // index 1. A missing value throws here through the non-null assertion.
        val lat = childSnapshot.child("l").child("0").getValue(Double::class.java)!!
        val lng = childSnapshot.child("l").child("1").getValue(Double::class.java)!!
        val driverKey = childSnapshot.key
        callback.home.locationss = Location("")
        callback.home.locationss!!.latitude = lat
        callback.home.locationss!!.longitude = lng
        callback.home.latlngOne = LatLng(lat, lng)
        // The marker goes into Home.mk, which holds only the latest driver, and into the Customer
        // entry. onDataExited removes a driver's own marker through that entry.
        callback.home.mk = callback.home.map!!.addMarker(MarkerOptions().position(LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_pin)))
        callback.home.locationlayout!!.visibility = View.VISIBLE
        callback.home.map!!.uiSettings.isCompassEnabled = false
        callback.home.chooseloationdialog!!.visibility = View.VISIBLE
        val customer = Customer()
        customer.lat = lat
        customer.log = lng
        customer.value = driverKey
        customer.marker = callback.home.mk
        // onDataExited removes every entry whose value equals the exiting key, so duplicate
        // entries for a key are all cleared.
        callback.home.arrayList.add(customer)
        val serviceIntent = Intent(callback.home.context, GPS_Service::class.java)
        // On Android O and later, the intent comes from Home.getServiceIntent and is started
        // through the context. Earlier versions start GPS_Service directly from Home.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            callback.home.context!!.startService(callback.home.getServiceIntent(callback.home.context!!))
        } else {
            callback.home.startService(serviceIntent)
        }
    }

    override fun onDataExited(dataSnapshot: DataSnapshot) {
        try {
            Log.e("DATASNAPKEY", dataSnapshot.key)
            Log.e("DATASNAPVALUE", "" + dataSnapshot.value)

            // A driver is matched by comparing the snapshot key with Customer.value, walking from
            // the end so that removing an entry skips none.
            for (i in callback.home.arrayList.size - 1 downTo 0) {
                Log.e("ArrayLIStVALUE", callback.home.arrayList[i].value)
                if (dataSnapshot.key == callback.home.arrayList[i].value) {
                    callback.home.arrayList[i].marker!!.remove()
                    callback.home.arrayList.remove(callback.home.arrayList[i])
                    if (callback.home.arrayList.size == 0) {
                        Log.e("doservice", "servicese")
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Movement inside the area is ignored, so each marker stays where its driver entered.
     */
    override fun onDataMoved(dataSnapshot: DataSnapshot, location: GeoLocation) {}

    override fun onDataChanged(dataSnapshot: DataSnapshot, location: GeoLocation) {}

    override fun onGeoQueryReady() {
        Log.e("QUERYDONE", "Done")
        // GeoFire calls this after onDataEntered has run for every driver that was initially
        // inside the area.
        callback.home.live(callback.service, callback.subservice)
    }

    override fun onGeoQueryError(error: DatabaseError) {

    }
}
