/*
 * Volley error callback for logout; it only prints the stack trace.
 */
package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

internal object LogoutErrorListener : Response.ErrorListener {
    override fun onErrorResponse(e: VolleyError) {
        e.printStackTrace()
    }
}
