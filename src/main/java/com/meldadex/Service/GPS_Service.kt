/*
 * The location request lasts from onStartCommand to onDestroy. The LocationManager is kept in a
 * field so that onDestroy can remove the same listener's updates. Nothing binds to the service; it
 * runs only through start and stop.
 */
package com.meldadex.Service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder

/**
 * While started, keeps location updates coming from every enabled provider, so that
 * LocationManager.getLastKnownLocation has a recent fix for the screens that read it.
 * The updates stop when the service is stopped.
 */
class GPS_Service : Service() {

    /**
     * Stays null until the first onStartCommand.
     */
    var locationManager: LocationManager? = null

    // The fix itself is kept by LocationManager; the listener only keeps the request alive.
    val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {}
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Returning null means bindService cannot attach to this service.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    // Every start asks again, so providers enabled since the last start are included. Asking
    // again with the same listener replaces its earlier request for that provider.
    @SuppressLint("MissingPermission")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Location permission must already be granted before the service is started;
        // requestLocationUpdates throws SecurityException without it.
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // getProviders(true) lists only enabled providers. If none is enabled, nothing is
        // requested and the service just stays running.
        for (provider in locationManager!!.getProviders(true)) {
            // 1000 ms is the minimum interval and 0 m the minimum distance, so fixes keep coming
            // even when the device is standing still.
            locationManager!!.requestLocationUpdates(provider, 1000, 0f, locationListener)
        }
        // START_STICKY lets the system recreate the service after killing it. onStartCommand then
        // runs again, possibly with a null intent, which the nullable parameter allows.
        return START_STICKY
    }

    override fun onDestroy() {
        // The safe call covers a service destroyed before any start: no manager was set, so
        // nothing is removed.
        locationManager?.removeUpdates(locationListener)
        super.onDestroy()
    }
}
