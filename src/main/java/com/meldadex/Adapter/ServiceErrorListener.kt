/*
 * Prints the stack trace of each Volley error passed to it.
 */
package com.meldadex.Adapter

import com.android.volley.Response
import com.android.volley.VolleyError

object ServiceErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
    }
}
