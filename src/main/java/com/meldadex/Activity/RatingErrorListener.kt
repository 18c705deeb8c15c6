package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * One shared object serves every rating request. On failure it only prints the stack trace.
 */
internal object RatingErrorListener : Response.ErrorListener {

    override fun onErrorResponse(errorResponse: VolleyError) {
        errorResponse.printStackTrace()
    }
}
