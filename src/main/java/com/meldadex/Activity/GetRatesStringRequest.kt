/*
 * Volley calls getHeaders and getParams only when it sends the request. The token and uid are
 * therefore read from home.pref_Master at send time, not when the request object is built. The
 * reply goes to the listener passed to the constructor, and failures go to the error listener.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Context
import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

/**
 * Form request for the fare of the chosen service and sub-service over the trip distance, sent with
 * the stored API token.
 */
class GetRatesStringRequest(private val home: Home, private val context: Context, private val distance: String, private val serviceId: String, private val subServiceId: String, private val progressDialog: ProgressDialog, private val servicename: String, private val subservicename: String, method: Int, url: String, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val map = HashMap<String, String>()
        map["Content-Type"] = "application/x-www-form-urlencoded"
        // The stored token is the whole Authorization value, with no scheme in front. toString()
        // on a null token would send the text null.
        map["Authorization"] = home.pref_Master!!.apitokentext.toString()
        return map
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        // For a POST, Volley form-encodes this map into the request body, which matches the
        // Content-Type set in getHeaders.
        val map = HashMap<String, String>()
        map["userId"] = home.pref_Master!!.uid.toString()
        // cityId is always sent as 1. distance arrives as a whole-kilometre string such as 12, as
        // RideNowClickListener computes it.
        map["cityId"] = "1"
        map["serviceId"] = serviceId
        map["subServiceId"] = subServiceId
        map["distance"] = distance
        Log.e("Params", map.toString())
        return map
    }
}
