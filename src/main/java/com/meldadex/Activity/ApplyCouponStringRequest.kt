/*
 * Asks the server to check the coupon typed into ConfirmBooking's field against the service id and
 * the fare. The API token from pref_Master goes as Authorization, and the three values travel as
 * one JSON object in the form field data. Replies and failures go to the listeners the caller
 * passes in.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.provider.Settings
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

internal class ApplyCouponStringRequest(private val booking: ConfirmBooking, private val progressDialog: ProgressDialog, method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) :
    StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        // A null pref_Master throws here and the request fails.
        headers["Authorization"] = booking.pref_Master!!.apitokentext.toString()
        return headers
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val android_id = Settings.Secure.getString(booking.contentResolver,Settings.Secure.ANDROID_ID)
        val json = JSONObject()
        json.put("couponName", booking.applytext!!.text)
        json.put("serviceId",booking.serviceid)
        json.put("amount",booking.pref_Master!!.faretext)
        val params = HashMap<String, String>()
        // Volley form-encodes this map into the request body.
        params["data"] = json.toString()

        Log.e("Params", params.toString())
        return params
    }
}
