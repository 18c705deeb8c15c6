/*
 * Both screens implement this interface, so the map callback and the GeoFire listener can read
 * positions and write markers, bearing and the active query without knowing which screen they
 * serve.
 */
package com.meldadex.Activity

import android.location.Location
import com.firebase.geofire.GeoQuery
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.meldadex.Model.Customer

/**
 * What LiveMapReadyCallback and LiveGeoQueryListener use from the screen whose driver markers they
 * move: Home or ConfirmBooking.
 */
interface LiveTracking {
    var map: GoogleMap?
    val locations: Location?
    var locationss: Location?
    var latlngOne: LatLng?
    var myParentNode: String?
    var bearing: Float
    /**
     * Holds the drivers known so far; each Customer carries its own marker, which animateMarker
     * moves toward a new Location.
     */
    val arrayList: ArrayList<Customer>
    /** The query LiveMapReadyCallback last started; the next one replaces it. */
    var liveQuery: GeoQuery?
    fun animateMarker(destination: Location, marker: Marker?, bearing: Float?)
}
