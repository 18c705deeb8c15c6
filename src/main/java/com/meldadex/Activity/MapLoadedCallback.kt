package com.meldadex.Activity

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

class MapLoadedCallback(private val setup:ConfirmBookingMapReadyCallback,private val cameraUpdate:CameraUpdate):GoogleMap.OnMapLoadedCallback
{
    override fun onMapLoaded()
    {
        // Runs only after the map has loaded; booking.map must be set by then.
        setup.booking.map!!.animateCamera(cameraUpdate)
    }

}
