/*
 * Volley error callback for the new-login check; it only prints the stack trace.
 */
package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

internal object CheckNewLoginErrorListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        e.printStackTrace()
    }
}
