/*
 * A plain Volley StringRequest that overrides nothing. It keeps booking, url and path as fields,
 * while requestUrl is the address actually fetched.
 */
package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class DirectionsStringRequest(
    private val booking: ConfirmBooking,
    private val url: String,
    private val path: List<*>,
    method: Int, requestUrl: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) :
    StringRequest(method, requestUrl, listener, errorListener)
