package com.meldadex.Activity

import android.app.ProgressDialog
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.meldadex.R

/**
 * An error closes the request's dialog and tells the user that the server could not be reached.
 */
class DeleteAccountErrorListener(private val progressDialog: ProgressDialog) : Response.ErrorListener
{
override fun onErrorResponse(error: VolleyError)
{

    progressDialog.dismiss()
    Toast.makeText(progressDialog.context, R.string.no_internet, Toast.LENGTH_LONG).show()
    error.printStackTrace()


}
}
