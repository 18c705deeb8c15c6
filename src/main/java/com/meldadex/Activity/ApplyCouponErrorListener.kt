package com.meldadex.Activity

import android.app.ProgressDialog
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.meldadex.R

internal class ApplyCouponErrorListener(private val progressDialog: ProgressDialog) : Response.ErrorListener {

    /**
     * A failure closes the request's dialog and tells the user that the server could not be reached.
     */
    override fun onErrorResponse(error: VolleyError) {
        progressDialog.dismiss()
        Toast.makeText(progressDialog.context, R.string.no_internet, Toast.LENGTH_LONG).show()
        error.printStackTrace()
    }
}
