/*
 * Volley string request that asks the server about the user's previous trip, authorised with the
 * API token stored in Home's pref_Master. Volley reads the headers and the params only when it
 * sends the request, so the token and the uid are read at that moment. Only the user id goes into
 * the form body.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Context
import android.provider.Settings
import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

class CheckUserPreviousTripExitRequest(private val home: Home, private val context: Context, private val progressDialog: ProgressDialog, private val serviceId: String, private val subServiceId: String, private val distance: String, private val servicename: String, private val subservicename: String, method: Int, url: String, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {

        val map = HashMap<String, String>()
        map["Content-Type"] = "application/x-www-form-urlencoded"
        // The stored token is sent as is, with no scheme prefix. If apitokentext is null, toString
        // yields the text "null". A missing pref_Master throws a NullPointerException.
        map["Authorization"] = home.pref_Master!!.apitokentext.toString()
        return map
    }

    //Here I am passing parameter as map which be parameter name and id
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {

        val deviceID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID);
        val map = HashMap<String, String>()

        // userId is the body's only field; uid 7 is sent as userId=7.
        map.put("userId", home.pref_Master!!.uid.toString())

        Log.e("Params", map.toString())
        return map
    }

}
