/*
 * Sends the rating as a form POST whose single field "data" holds a JSON object, with the stored
 * API token as the Authorization header. Both overrides read fields of the owning Rating activity
 * when Volley builds the request, so pref_Master and ratingcomment must already be set.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.provider.Settings
import android.util.Log
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

/**
 * The stars argument is the rounded rating, placed in the body as "ratings".
 */
class RatingStringRequest(private val context: Rating, private val stars: Int, private val pdialog: ProgressDialog, method: Int, url: String, listner: Response.Listener<String>, errorListner: Response.ErrorListener) : StringRequest(method, url, listner, errorListner) {

    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/x-www-form-urlencoded"
        headers["Authorization"] = context.pref_Master!!.apitokentext.toString()
        return headers
    }

    /**
     * For stars 4 and review Good, params become
     * data={"leadId":…,"partnerId":…,"ratings":4,"review":"Good"}, which Volley form-encodes into
     * the body.
     */
    override fun getParams(): Map<String, String> {
        val androidID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val jsonobject = JSONObject()
        jsonobject.put("leadId", context.pref_Master!!.leadIdtext)
        jsonobject.put("partnerId", context.pref_Master!!.driverIdtext)
        jsonobject.put("ratings", stars)
        jsonobject.put("review", context.ratingcomment!!.text.toString())

        val params = HashMap<String, String>()
        params["data"] = jsonobject.toString()


        Log.e("Params", params.toString())
        return params
    }
}
