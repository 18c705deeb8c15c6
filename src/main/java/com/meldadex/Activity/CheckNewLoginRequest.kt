/*
 * Volley string request for checking a new login, which sends the device's Android ID and the
 * stored user id as form fields. Volley calls getHeaders and getParams while building the request,
 * so both values are read from Home at send time rather than when the request is constructed.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.provider.Settings
import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class CheckNewLoginRequest(private val home: Home, private val progressDialog: ProgressDialog, method: Int, url: String, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {

        val map = HashMap<String, String>()
        // Declares a form-encoded body to match the map returned by getParams, which Volley
        // encodes as the body.
        map["Content-Type"] = "application/x-www-form-urlencoded"

        return map
    }

    //Here I am passing parameter as map which be parameter name and id
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {

        val deviceID = Settings.Secure.getString(home.getContentResolver(), Settings.Secure.ANDROID_ID);
        val map = java.util.HashMap<String, String>()

        map.put("deviceId", deviceID)
        // Throws a NullPointerException if Home has no pref_Master; a uid of 42 is sent as
        // userId=42.
        map.put("userId", home!!.pref_Master!!.uid.toString())

        Log.e("Params", map.toString())
        return map
    }

}
