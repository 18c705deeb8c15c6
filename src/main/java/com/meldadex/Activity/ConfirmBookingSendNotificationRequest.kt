/*
 * A Volley string request that sends the booking's device tokens and subservice id, packed as one
 * JSON string, in the form field "data". The saved API token goes in the Authorization header, and
 * both methods are read by Volley when it sends the request.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.provider.Settings
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONArray
import org.json.JSONObject

class ConfirmBookingSendNotificationRequest(
        private val booking: ConfirmBooking,
        private val progressDialog: ProgressDialog,
        method: Int,
        url: String,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener): StringRequest(method, url, listener, errorListener) {

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()

        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["Authorization"] = booking.pref_Master!!.apitokentext.toString()

        return headers

    }


    override fun getParams(): MutableMap<String, String> {
        val param = HashMap<String, String>()
        val android_id = Settings.Secure.getString(booking.contentResolver, Settings.Secure.ANDROID_ID)

        val jsonObject = JSONObject()
        val arrayobj = JSONArray()
        // The tokens are copied in order. For example, tokens "a" and "b" with subservice 5 give
        // data={"deviceToken":["a","b"],"subServiceId":5}, and an empty token list sends an empty
        // array.
        for(i in 0 until booking.dtoken!!.size) {
            arrayobj.put(booking.dtoken!![i])
          }

        jsonObject.put("deviceToken",arrayobj)
        jsonObject.put("subServiceId",booking.subserviceid)

        // The whole object goes as one form field, so the server must parse the JSON out of
        // "data".
        param["data"] = jsonObject.toString()
        Log.e("Params", "Notificton 11-$param")


        return param
    }

}
