package com.meldadex.Activity

import android.location.Location

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.firebase.database.FirebaseDatabase
import com.meldadex.Controller.Config

/**
 * Once the map is ready, starts watching available drivers for the chosen service and subservice
 * around the given location.
 */
class DriverMapReadyCallback(val home: Home, val service: String, val subservice: String, val location: Location) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        home.map = googleMap

        val rff = FirebaseDatabase.getInstance().getReference(Config.dbname).child(service).child(subservice).child("driverAvailable")
        val geoFire = GeoFire(rff)
        // GeoFire radius is in kilometres, so drivers within 10 km are reported.
        home.geoQuery = geoFire.queryAtLocation(GeoLocation(location.latitude, location.longitude), 10.0)
        // Clearing first leaves exactly one DriverGeoListener on the query.
        home.geoQuery!!.removeAllListeners()
        home.geoQuery!!.addGeoQueryDataEventListener(DriverGeoListener(this))
    }
}
