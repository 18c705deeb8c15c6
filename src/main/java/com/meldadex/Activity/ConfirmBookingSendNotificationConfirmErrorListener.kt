package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Only prints the stack trace. No retry and no state change.
 */
object ConfirmBookingSendNotificationConfirmErrorListener: Response.ErrorListener{
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
    }

}
