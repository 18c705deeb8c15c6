package com.meldadex.Activity

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.firebase.database.FirebaseDatabase
import com.meldadex.Controller.Config

class LiveMapReadyCallback(val booking:LiveTracking,private val service:String,private val subservice:String):OnMapReadyCallback
{
    override fun onMapReady(map: GoogleMap?)
    {
        booking.map = map
        val ref = FirebaseDatabase.getInstance().getReference(Config.dbname).child(service).child(subservice).child("driverAvailable")
        val geoFire = GeoFire(ref)
        // The 10.0 radius is in kilometres. booking.locations must already be set, or this throws.
        val geoQueryOne = geoFire.queryAtLocation(GeoLocation(booking.locations!!.latitude, booking.locations!!.longitude), 10.0)
        // Leaves this listener as the only one on the query.
        geoQueryOne.removeAllListeners()
        geoQueryOne.addGeoQueryDataEventListener(LiveGeoQueryListener(this))
    }
}
