/*
 * When the map is ready, places markers at the saved pickup and drop-off coordinates and fills the
 * two address views from the same saved data. It also builds a camera update that frames both
 * markers, starts network location updates and asks the screen for the route. The map, both
 * markers, the listener and the location manager are written into the ConfirmBooking it holds, so
 * code that reads those fields depends on this callback having run first.
 */
package com.meldadex.Activity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.support.v4.app.ActivityCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.meldadex.R

class ConfirmBookingMapReadyCallback(val booking: ConfirmBooking): OnMapReadyCallback {

    override fun onMapReady(map: GoogleMap) {
        booking.map = map
        booking.mk = booking.map!!.addMarker(MarkerOptions().position(LatLng(booking.pref_Master!!.fromLocationLatLoc!!.toDouble(), booking.pref_Master!!.fromLocationLngLoc!!.toDouble())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))
        booking.mk2 = booking.map!!.addMarker(MarkerOptions().position(LatLng(booking.pref_Master!!.toLocationLatLoc!!.toDouble(), booking.pref_Master!!.toLocationLngLoc!!.toDouble())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))

        booking.chooselocationaddress!!.text = booking.pref_Master!!.fromAddressText
        booking.chooselocationaddress2!!.text = booking.pref_Master!!.toAddressText
        val builder = LatLngBounds.Builder()
        builder.include(booking.mk!!.position)
        builder.include(booking.mk2!!.position)
        // The 50 is padding in pixels around the two markers. newLatLngBounds needs the map's size
        // to be known, so the update is handed to MapLoadedCallback and applied once the map has
        // loaded.
        val cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50)

        booking.map!!.setOnMapLoadedCallback(MapLoadedCallback(this, cu))
        booking.locationListener = LocationUpdateListener(this)
        booking.locationManager = booking.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Zero minimum time and distance request every network-provider update. Without location
        // permission the screen has asked for it, and starts again once it is granted.
        if (ActivityCompat.checkSelfPermission(booking, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            booking.locationManager!!.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0f, booking.locationListener)
        }
        // The route is requested whether or not location permission was granted.
        booking.getMapRoute()
    }
}
