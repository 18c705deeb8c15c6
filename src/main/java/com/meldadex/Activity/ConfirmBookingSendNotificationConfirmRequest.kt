/*
 * A Volley string request for the confirm notification. It sends its four strings as form fields
 * and uses the saved API token as the Authorization header. Volley calls getHeaders and getParams
 * while building the request, so both read the values current at send time, not at construction
 * time. Those values include the token from pref_Master.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class ConfirmBookingSendNotificationConfirmRequest(private val booking: ConfirmBooking, private val arrayrecord: String, private val leadId: String, private val orderId: String, private val uid: String,

                                                   private val progressDialog: ProgressDialog,
                                                   method: Int,
                                                   url: String,
                                                   listener: Response.Listener<String>,
                                                   errorListener: Response.ErrorListener):StringRequest(method,url,listener,errorListener){

    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()

        // This content type matches the form-encoded body that Volley builds from getParams.
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["Authorization"] = booking.pref_Master!!.apitokentext.toString()

        return headers

    }

    override fun getParams(): MutableMap<String, String> {
        val param =  HashMap<String, String>()
        // The arrayrecord string is sent unchanged, so the caller is responsible for its format.
        param["data"] = arrayrecord
        param["leadId"] = leadId
        param["orderId"] = orderId
        param["userId"] = uid

        // Every parameter is logged at error level, including userId.
        Log.e("Params", "NotifictonConfirm 11-$param")

        return param
    }

}
