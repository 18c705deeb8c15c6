package com.meldadex.Activity

import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.firebase.database.FirebaseDatabase
import com.meldadex.Controller.Config

class LiveMapReadyCallback(val tracker:LiveTracking,private val service:String,private val subservice:String):OnMapReadyCallback
{
    override fun onMapReady(map: GoogleMap?)
    {
        tracker.map = map
        val ref = FirebaseDatabase.getInstance().getReference(Config.dbname).child(service).child(subservice).child("driverAvailable")
        val geoFire = GeoFire(ref)
        // Clearing the previous live query leaves this listener as the only one moving markers.
        tracker.liveQuery?.removeAllListeners()
        // The 10.0 radius is in kilometres. tracker.locations must already be set, or this throws.
        tracker.liveQuery = geoFire.queryAtLocation(GeoLocation(tracker.locations!!.latitude, tracker.locations!!.longitude), 10.0)
        tracker.liveQuery!!.addGeoQueryDataEventListener(LiveGeoQueryListener(this))
    }
}
