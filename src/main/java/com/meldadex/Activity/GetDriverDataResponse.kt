/*
 * Volley hands the reply body to onResponse as a string. The method parses it, writes into
 * booking.pref_Master and appends to the list passed in, so the caller sees both changes after the
 * callback.
 */
package com.meldadex.Activity

import android.util.Log
import com.android.volley.Response
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject

/**
 * Reads the distance-matrix reply: the driver's travel time to the rider is stored as timetext
 * (the trip screen shows it as the ETA) and the driver position it was measured to is added to
 * positionList.
 */
internal class GetDriverDataResponse(private val booking: ConfirmBooking, private val lat: Double, private val lng: Double, private val map: GoogleMap, private val positionList: ArrayList<LatLng>) : Response.Listener<String> {

    override fun onResponse(response: String) {
        Log.e("Response", response)
        // Only the first row's first element is read, which is the first origin and the first
        // destination. A reply without rows, elements or duration throws JSONException out of the
        // callback.
        val element = JSONObject(response).getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0)
        booking.pref_Master!!.timetext = element.getJSONObject("duration").getString("text")
        // The point added is the lat and lng given at construction, not a value from the reply.
        positionList.add(LatLng(lat, lng))
    }
}
