/*
 * Being a stateless object, this one instance can be passed as the error handler of every fare
 * request.
 */
package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Error handler for the fare request; it only prints the stack trace.
 */
internal object GetRatesErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
    }
}
