/*
 * A Volley string request that posts a URL-encoded form for the current user. getHeaders sets only
 * the content type. getParams packs the user type, the stored email, the device type, ANDROID_ID
 * and the token passed in into one JSON object, which it sends as the single "data" field.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.provider.Settings
import android.util.Log
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

class ForgotpassStringRequest(private val profile: Profile, private val token: String, private val progressDialog: ProgressDialog, method: Int, url: String?, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener)
{

@Throws(AuthFailureError::class)
override fun getHeaders(): Map<String, String>
{
    val params = HashMap<String, String>()
    params["Content-Type"] = "application/x-www-form-urlencoded"


    return params
}

//Pass the parameters
@Throws(AuthFailureError::class)
override fun getParams(): Map<String, String>
{

    val deviceId = Settings.Secure.getString(profile.contentResolver,
            Settings.Secure.ANDROID_ID);

    val jparams = JSONObject()

    jparams.put("userType", "user")
    // The email is read from profile.pref when Volley builds the body, so pref must be non-null at
    // that moment or the !! throws.
    jparams.put("email", profile.pref!!.useremail)

    jparams.put("deviceType", "android")
    jparams.put("deviceId", deviceId)
    jparams.put("deviceToken", token)

    val params = HashMap<String, String>()
    params["data"] = jparams.toString()


    Log.e("Params", params.toString())


    return params
}


}
