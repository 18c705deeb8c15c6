/*
 * Volley calls onErrorResponse instead of GetDriverDataResponse.onResponse when the
 * distance-matrix fetch fails. It is built with the same booking, position, map and list as that
 * listener.
 */
package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng

/**
 * Only prints the stack trace; the stored ETA and positionList stay as they were.
 */
internal class GetDriverDataErrorListener(private val booking: ConfirmBooking, private val lat: Double, private val lng: Double, private val map: GoogleMap, private val positionList: ArrayList<LatLng>) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
    }
}
