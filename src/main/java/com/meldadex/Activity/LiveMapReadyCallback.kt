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
        // Clearing the previous live query leaves this listener as the only one moving markers.
        booking.liveQuery?.removeAllListeners()
        // The 10.0 radius is in kilometres. booking.locations must already be set, or this throws.
        booking.liveQuery = geoFire.queryAtLocation(GeoLocation(booking.locations!!.latitude, booking.locations!!.longitude), 10.0)
        booking.liveQuery!!.addGeoQueryDataEventListener(LiveGeoQueryListener(this))
    }
}
