/*
 * Ignores every directions request failure: no dialog, message or log.
 */
package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

internal object DirectionsErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {}
}
