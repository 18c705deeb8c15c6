/*
 * Animates the ConfirmBooking map with the prepared camera update once the map has loaded;
 * booking.map must be set by then.
 */
package com.meldadex.Activity

import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.GoogleMap

class MapLoadedCallback(private val mapReadyCallback:ConfirmBookingMapReadyCallback,private val cameraUpdate:CameraUpdate):GoogleMap.OnMapLoadedCallback
{
    override fun onMapLoaded()
    {
        mapReadyCallback.booking.map!!.animateCamera(cameraUpdate)
    }

}
