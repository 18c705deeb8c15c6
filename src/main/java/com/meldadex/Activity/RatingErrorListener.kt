package com.meldadex.Activity

import android.app.ProgressDialog
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.meldadex.R

/**
 * On failure it closes the rating request's dialog and tells the user that the server could not be
 * reached.
 */
internal class RatingErrorListener(private val progressDialog: ProgressDialog) : Response.ErrorListener {

    override fun onErrorResponse(errorResponse: VolleyError) {
        progressDialog.dismiss()
        Toast.makeText(progressDialog.context, R.string.no_internet, Toast.LENGTH_LONG).show()
        errorResponse.printStackTrace()
    }
}
