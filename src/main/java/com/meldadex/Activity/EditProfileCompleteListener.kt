/*
 * Runs when the Firebase instance-id lookup finishes and, if it succeeded, posts the profile's
 * edited fields to Config.updateprofile through the Volley queue. The request reads the token from
 * the finished task, and the field values from Profile, when Volley builds the body. The form
 * views and prefs must therefore still be there at that point. A 200 reply locks the form, copies
 * the returned user record into profile.pref and shows a popup that opens Home as a new task. Any
 * other status toasts the server's message, and a network error toasts the no-internet text.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.R
import org.json.JSONArray
import org.json.JSONObject

class EditProfileCompleteListener<TResult>(private val profile: Profile) : OnCompleteListener<InstanceIdResult>
{

override fun onComplete(task: Task<InstanceIdResult>)
{
    // A failed lookup ends here with only a toast, so no dialog is shown, no request is built and
    // task.result is never read.
    if (!task.isSuccessful) return Toast.makeText(profile, R.string.no_internet, Toast.LENGTH_LONG).show()

    // A new progress dialog replaces profile.progress; the response or the error closes it.
    profile.progress = ProgressDialog(profile.context)
    profile.progress!!.setMessage("Loading..")
    profile.progress!!.show()




    // Both listeners dismiss profile.progress first, so that field must still point to the dialog
    // shown above when the reply arrives.
    val stringRequest = object : StringRequest(Request.Method.POST, Config.updateprofile,
            Response.Listener<String> {
                profile.progress!!.dismiss()
       Log.e("Response",it)

                    // The reply is a JSON array: index 0 is the status, index 1 the message and
                    // index 2 the user object, which is read only on 200. A malformed reply throws
                    // after the dialog is closed.
                    val jr = JSONArray(it)
                    val status  = jr.getInt(0)
                    val msg = jr.getString(1)
                    if (status == 200) {
                        // Returns the form to read-only. The save icon is hidden and the edit icon
                        // shown, the text fields and image are disabled, and btn_change is set to
                        // "0".
                        profile.img_save!!.visibility = View.GONE
                        profile.img_edit!!.visibility = View.VISIBLE

                        profile.et_fname!!.isEnabled = false
                        profile.et_lname!!.isEnabled = false
                        profile.et_email!!.isEnabled = false
                        profile.et_mobile!!.isEnabled = false


                        profile.img_user!!.isEnabled = false
                        profile.btn_change = "0"

                        // The keys are copied in order, and getString throws on a missing key. A
                        // reply lacking a later key leaves the earlier prefs already overwritten.
                        jr.getJSONObject(2).also {

                            profile.pref!!.uid = it.getString("userId")
                            profile.pref!!.useremail = it.getString("email")
                            profile.pref!!.user_mobile = it.getString("mobile")
                            profile.pref!!.user_image = it.getString("userImagePath")
                            profile.pref!!.user_fname = it.getString("fname")
                            profile.pref!!.user_lname = it.getString("lname")


                        }

                        val dialog_view = LayoutInflater.from(profile.context).inflate(R.layout.alert_notification_popup, null)
                        // The popup cannot be cancelled, so the user must press OK to reach Home.
                        val dialog_builder = AlertDialog.Builder(profile.context!!, R.style.Theme_AppCompat_Dialog).setView(dialog_view).show()
                        dialog_builder.setCancelable(false)
                        val window = dialog_builder.window
                        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val tv_ok = dialog_view.findViewById<TextView>(R.id.con_ok)
                        val msglalert = dialog_view.findViewById<TextView>(R.id.msglaert)
                        msglalert.setText(msg)

                        tv_ok.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialog_builder.dismiss()
                                // Home starts in a fresh task with the old stack cleared, so Back
                                // does not return to the edit screen.
                                val i = Intent(profile.context, Home::class.java)
                                // set the new task and clear flags
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                profile.startActivity(i)
                            }
                        })

                    } else {
                        // On a non-200 status the fields stay editable and the server's message
                        // from index 1 is shown.
                        Toast.makeText(profile, msg, Toast.LENGTH_LONG).show()
                    }




          }, Response.ErrorListener{ error ->
        profile.progress!!.dismiss()
        Toast.makeText(profile, R.string.no_internet, Toast.LENGTH_LONG).show()

        error.printStackTrace()


    })
    {
        @Throws(AuthFailureError::class)
        override fun getHeaders(): Map<String, String> {
            // The Authorization header carries the API token stored in profile.pref as it is, with
            // nothing added.
            val params = HashMap<String, String>()
            params["Content-Type"] = "application/x-www-form-urlencoded"
            params["Authorization"] = profile.pref!!.apitokentext.toString()
            Log.e("header", params.keys.toString())
            return params
        }

        //Pass the parameters
        @Throws(AuthFailureError::class)
        override fun getParams(): Map<String, String> {

            // All text fields go into one JSON object sent as the single form field "data". The
            // image data travels in its own "userImage" form field.
            val jparams = JSONObject()

            jparams.put("fname", profile.et_fname!!.text.toString())
            jparams.put("lname", profile.et_lname!!.text.toString())
            jparams.put("email", profile.et_email!!.text.toString())
            jparams.put("mobile", profile.et_mobile!!.text.toString())
            jparams.put("userType", "user")
            jparams.put("deviceType", "android")

            // ANDROID_ID is sent together with the Firebase token as the device's identifiers.
            val deviceId = Settings.Secure.getString(profile.contentResolver,
                    Settings.Secure.ANDROID_ID);
            jparams.put("deviceId", deviceId)

            // Volley calls getParams when it builds the body; onComplete sends nothing when the
            // instance-id task failed.
            jparams.put("deviceToken", task.result!!.getToken())
            // The JSON carries profile.pre_path under "userImage", while the image data itself
            // goes into the separate form field of the same name.
            jparams.put("userImage", profile.pre_path)

            val params = HashMap<String, String>()
            params["data"] = jparams.toString()

            // When imagevalue is 1 the newly encoded image is sent, otherwise the stored
            // imagebasetext. Whichever one is used must be non-null, or the !! throws while Volley
            // builds the body.
            if(profile.imagevalue==1)
            {

                params["userImage"] = profile.encodedImage!!



            }
            else
            {
                params["userImage"] = profile.pref!!.imagebasetext!!
            }


            Log.e("Params", params.toString())


            return params
        }
    }


    // The request is queued only when VolleySingleton.getInstance() is non-null.
    VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)




}
}
