/*
 * Lets the user choose a new password and sends it to the change-password endpoint together with
 * the email and otp passed in by the launching intent. The click handler checks both fields and
 * then asks Firebase for the instance ID token. It calls adddata only after that lookup succeeds,
 * so the request always carries the token. adddata posts one JSON object as the form field data
 * and, when the reply array holds the status 200, replaces the task with Login.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.R
import org.json.JSONArray
import org.json.JSONObject

class ResetPassword : AppCompatActivity() {

    var newpassword : EditText?= null
    var confirmnewpassword: EditText?= null
    var next: RelativeLayout?= null
    /**
     * email and otp come from intent extras in onCreate and are null if the caller did not set
     * them; password is filled only once the click checks pass.
     */
    var email: String?= null
    var password : String ?= null
    var otp : String ?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        newpassword = findViewById(R.id.newpassword) as EditText?
        confirmnewpassword = findViewById(R.id.confirmnewpassword) as EditText?
        next = findViewById(R.id.next) as RelativeLayout?

        email = intent.getStringExtra("email")
        otp = intent.getStringExtra("otp")

        next!!.setOnClickListener {

            // Emptiness is judged after trimming, but the match check compares raw text, so "abc "
            // and "abc" count as different.
            if(newpassword!!.text.toString().trim().isEmpty()){
                newpassword!!.error = "Enter Password"
            }else if(confirmnewpassword!!.text.toString().trim().isEmpty()){
                confirmnewpassword!!.error = "Enter Password"
            }else if(confirmnewpassword!!.text.toString() != newpassword!!.text.toString()){
                confirmnewpassword!!.error = "Password Not Match"
            }else{
                // The password is kept in a field because getParams runs later, inside the Volley
                // request, and reads it from there.
                password = confirmnewpassword!!.text.toString()
                // The token lookup is asynchronous; adddata runs from the completion callback, and
                // a failed lookup shows the no-internet toast and sends nothing.
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                    override fun onComplete(task: Task<InstanceIdResult>) {
                        // Get new Instance ID token
                        if (!task.isSuccessful) return Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
                        val token = task.result!!.token

                        adddata(token)
                    }
                })

            }
        }
    }

    /**
     * token is the Firebase instance ID token fetched in the click handler and is sent as
     * deviceToken.
     */
    fun adddata(token: String) {

        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading...")
        progressDialog.show()

        val stringRequest = object : StringRequest(Request.Method.POST, Config.changePassword,
                Response.Listener { response ->
                    Log.e("Response", response)
                    val json = JSONArray(response)
                    Log.e("Status", "" + json.get(0))
                    progressDialog.dismiss()
                    Toast.makeText(applicationContext, "" + json.get(1), Toast.LENGTH_LONG).show()

                    // Index 0 must parse as the integer 200; any other status, or "200" as a
                    // string, keeps the user on this screen with the server's message shown.
                    if(json.get(0) == 200) {
                        val i = Intent(applicationContext, Login::class.java)
                        // Clearing the task drops this screen and the screens that led here, so
                        // Back from Login cannot reopen the reset flow.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(i)
                    }
                }, Response.ErrorListener { error ->
            progressDialog.dismiss()
            Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
            error.printStackTrace()
        }) {
            // This header names the form encoding that the body from getParams uses,
            // data=<URL-encoded JSON>.
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", "application/x-www-form-urlencoded")
                return headers
            }
            override fun getParams(): Map<String, String> {
                val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                val jsonBody = JSONObject()
                jsonBody.put("mobile",email)
                jsonBody.put("password",password)
                // The server checks the code the user typed on ForgotOTP.
                jsonBody.put("otp",otp)
                jsonBody.put("userType","user")
                jsonBody.put("deviceType","android")
                jsonBody.put("deviceId",android_id)
                // The token passed into adddata is used here, not a new lookup, so it matches the
                // one the click handler received.
                jsonBody.put("deviceToken",token)

                val params = HashMap<String, String>()
                params.put("data", jsonBody.toString())
                return params
            }
        }
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
}
