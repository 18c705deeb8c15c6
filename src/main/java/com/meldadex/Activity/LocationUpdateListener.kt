package com.meldadex.Activity

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class LocationUpdateListener(private val setup: ConfirmBookingMapReadyCallback):LocationListener
{
    override fun onLocationChanged(location:Location?)
    {
        // Unregisters after the first fix, so Driver runs once per location request.
        setup.booking.locationManager!!.removeUpdates(setup.booking.locationListener)
        setup.booking.locations=location
        // servicename and subservicename must be set, or this throws.
        setup.booking.Driver(setup.booking.locations!!,setup.booking.servicename!!,setup.booking.subservicename!!)
    }
    override fun onStatusChanged(provider: String?, status:Int, extras:Bundle?) {}
    override fun onProviderEnabled(provider: String?) {}
    override fun onProviderDisabled(provider: String?) {}

}
