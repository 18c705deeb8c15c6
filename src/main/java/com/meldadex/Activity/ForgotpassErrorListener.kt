package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Errors are only printed as a stack trace. Nothing is shown to the user.
 */
object ForgotpassErrorListener : Response.ErrorListener {
override fun onErrorResponse(error: VolleyError)
{

    error.printStackTrace()

}
}
