/*
 * Volley error callback for the previous-trip check; it only prints the stack trace.
 */
package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

internal object CheckUserPreviousTripExitErrorListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        e.printStackTrace()
    }
}
