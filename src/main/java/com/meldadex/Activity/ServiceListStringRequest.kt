/*
 * This uses the same header scheme as GetRatesStringRequest. Volley reads the token and uid from
 * home.pref_Master only when it sends, so values stored after the request was built but before it
 * went out are the ones used.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

/**
 * Form request for Home's service list, sent with the stored API token.
 */
class ServiceListStringRequest(private val home: Home, private val progressDialog: ProgressDialog, method: Int, url: String, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val map = HashMap<String, String>()
        map["Content-Type"] = "application/x-www-form-urlencoded"
        // The stored token is the whole Authorization value. A null token would be sent as the
        // text null.
        map["Authorization"] = home.pref_Master!!.apitokentext.toString()
        return map
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val map = HashMap<String, String>()
        // cityId is fixed at 1, as in the fare request. The list is requested by city and user
        // only, with no position.
        map["cityId"] = "1"
        map["userId"] = home.pref_Master!!.uid.toString()
        Log.e("Params", map.toString())
        return map
    }
}
