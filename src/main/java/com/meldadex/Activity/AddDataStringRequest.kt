/*
 * Sends a booking's details to the server through Volley. getHeaders supplies the stored API token
 * as Authorization, and getParams gathers user, service, route, fare, coupon, coordinate and
 * device fields from ConfirmBooking into one JSON object, sent as the single form field data. The
 * server's reply goes to the listener passed in, and a failure goes to the error listener.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.provider.Settings
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

/**
 * Volley calls getHeaders and getParams itself while sending, so each value is read from booking
 * at that moment, not when the request is built.
 */
internal class AddDataStringRequest(private val booking: ConfirmBooking, private val token: String, private val progressDialog: ProgressDialog, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        // A null pref_Master throws here and the request fails.
        headers["Authorization"] = booking.pref_Master!!.apitokentext.toString()
        // Only header names are logged so the API token stays out of the log
        Log.e("Header", headers.keys.toString())
        return headers
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val android_id = Settings.Secure.getString(booking.contentResolver,Settings.Secure.ANDROID_ID)
        val json = JSONObject()
        json.put("userId", booking.pref_Master!!.uid)
        // serviceTypeId and cityId are always sent as "1".
        json.put("serviceTypeId","1")
        json.put("serviceId",booking.serviceid)
        json.put("subServiceId",booking.subserviceid)
        json.put("mobile",booking.pref_Master!!.user_mobile)
        json.put("pickupPoint",booking.pref_Master!!.fromAddressText)
        json.put("dropPoint",booking.pref_Master!!.toAddressText)
        json.put("distance", booking.distance)
        json.put("cityId","1")
        json.put("note","")
        json.put("paymentType",booking.pref_Master!!.paymentTypetext)
        json.put("amount",booking.pref_Master!!.faretext)
        json.put("couponId",booking.applytext!!.text.toString())
        json.put("pickupLat",booking.pref_Master!!.fromLocationLatLoc)
        json.put("pickupLan",booking.pref_Master!!.fromLocationLngLoc)
        json.put("dropLat",booking.pref_Master!!.toLocationLatLoc)
        json.put("dropLan",booking.pref_Master!!.toLocationLngLoc)
        json.put("deviceType","android")
        json.put("deviceId",android_id)
        json.put("deviceToken",token)


        val params = HashMap<String, String>()
        // Volley form-encodes this map, so the body is data= followed by the URL-encoded JSON; for
        // example, {"userId":... becomes data=%7B%22userId%22...
        params["data"] = json.toString()

        Log.e("Params", params.toString())
        return params
    }
}
