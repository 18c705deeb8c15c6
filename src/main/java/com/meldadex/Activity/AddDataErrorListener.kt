package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

internal object AddDataErrorListener : Response.ErrorListener {

    /**
     * Failures are only printed to the stack trace, and nothing else reacts to them.
     */
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
    }
}
