package com.meldadex.Activity

import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * Errors are only printed as a stack trace. No UI is updated here.
 */
object DeleteAccountErrorListener : Response.ErrorListener
{
override fun onErrorResponse(error: VolleyError)
{

    error.printStackTrace()


}
}
