/*
 * Builds the form-encoded POST that asks for the sub-services of one service. It sends a fixed
 * city, the service id and the user id taken from the service adapter's preferences. Volley reads
 * the headers and parameters when it sends the request, and replies go to the listeners passed in.
 */
package com.meldadex.Adapter

import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.meldadex.Model.SubServiceModel

class ServiceStringRequest(private val adapter: Transport_ServiceAdapter, private val id: String,
                           private val subserviceArrayList: ArrayList<SubServiceModel>,
                           private val serviceName: String,
                           private val transport_SubServiceAdapter: Transport_SubServiceAdapter,
                           method: Int, url: String,
                           listener: Response.Listener<String>,
                           errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        return headers
    }

    //adding parameters to send
    override fun getParams(): MutableMap<String, String> {

        val parameters: MutableMap<String, String> = HashMap()
        parameters["cityId"] = "1"
        parameters["serviceId"] = id
        // Needs adapter.pref set beforehand; the service adapter assigns it just before queuing
        // this request.
        parameters["userId"] = adapter.pref!!.uid.toString()
        Log.e("Params",parameters.toString())
        return parameters
    }
}
