/*
 * Uses the first location fix for ConfirmBooking: it unregisters the booking's listener so only
 * one fix is handled, stores the location, then calls Driver with it and the service and
 * subservice names, which must be non-null.
 */
package com.meldadex.Activity

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocationUpdateListener(private val mapReadyCallback: ConfirmBookingMapReadyCallback):LocationListener
{
    override fun onLocationChanged(location:Location?)
    {
        mapReadyCallback.booking.locationManager!!.removeUpdates(mapReadyCallback.booking.locationListener)
        mapReadyCallback.booking.locations=location
        mapReadyCallback.booking.Driver(mapReadyCallback.booking.locations!!,mapReadyCallback.booking.servicename!!,mapReadyCallback.booking.subservicename!!)
    }
    override fun onStatusChanged(provider: String?, status:Int, extras:Bundle?) {}
    override fun onProviderEnabled(provider: String?) {}
    override fun onProviderDisabled(provider: String?) {}

}
