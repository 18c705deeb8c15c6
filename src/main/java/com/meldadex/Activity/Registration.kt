/*
 * Collects sign-up details, checks them on the device, and posts them to the sign-up endpoint. The
 * click handler on the next view runs the field checks in order and stops at the first failure,
 * marking only that field's layout; once all pass it calls adddata. adddata shows a progress
 * dialog and queues a Volley POST whose body is built in getParams from the current field text
 * plus device details. The reply is read as a JSON array of status and message, and a status of
 * 200 replaces the task with Login.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.R
import org.json.JSONArray
import org.json.JSONObject

class Registration : AppCompatActivity() {

    /**
     * Views are looked up once in onCreate; the click handler and getParams dereference them with
     * !!, so they must be set before either runs.
     */
    var next: RelativeLayout?= null
    var queue : RequestQueue?= null
    var firstname : EditText?= null
    var lastname : EditText?= null
    var mobilenumber : EditText?= null
    var email : EditText ?= null
    var password : EditText ?= null

    /**
     * Errors are set on these wrapping layouts rather than on the EditTexts, so each message shows
     * under its matching field.
     */
    var input_fname : TextInputLayout?= null
    var input_lname : TextInputLayout?= null
    var input_mobilenumber : TextInputLayout ?= null
    var inputemail : TextInputLayout ?= null
    var inputPassword  : TextInputLayout?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        next = findViewById(R.id.next) as RelativeLayout?

        firstname = findViewById(R.id.edfirstname) as EditText?
        input_fname = findViewById(R.id.input_fname) as TextInputLayout?

        lastname = findViewById(R.id.edlastname) as EditText?
        input_lname = findViewById(R.id.input_lname) as TextInputLayout?

        mobilenumber = findViewById(R.id.mobilenumber) as EditText?
        input_mobilenumber = findViewById(R.id.input_mobile) as TextInputLayout?

        email = findViewById(R.id.edemailid) as EditText?
        inputemail = findViewById(R.id.input_email) as TextInputLayout?

        password = findViewById(R.id.edpassword) as EditText?
        inputPassword = findViewById(R.id.input_password) as TextInputLayout?

        next!!.setOnClickListener {
            if(firstname!!.text.toString().trim().isEmpty()){
                input_fname!!.setError(getString(R.string.enter_firstname))
            }else if(lastname!!.text.toString().trim().isEmpty()){
                input_lname!!.setError(getString(R.string.enter_lastname))
            }else if(mobilenumber!!.text.toString().trim().isEmpty()){
                input_mobilenumber!!.setError(getString(R.string.enter_mobile_number))
            }else if(email!!.text.toString().trim().isEmpty()){
                inputemail!!.setError(getString(R.string.enter_email))
            }else if(password!!.text.toString().trim().isEmpty()){
                inputPassword!!.setError(getString(R.string.enter_password))
            }else if(password!!.text.toString().trim().length < 6){
                inputPassword!!.setError(getString(R.string.enter_password_valid))
            }else{
                adddata()
            }
        }
    }

    private fun adddata() {

        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading...")
        progressDialog.show()

        // Volley calls getParams when it builds the request body, so field values are read at send
        // time, not when the button was pressed.
        val stringRequest = object : StringRequest(Request.Method.POST, Config.signup,
                Response.Listener { response ->
                    Log.e("Response", response)
                    // The reply must be a JSON array with a status at index 0 and a message at
                    // index 1; a body that is not an array makes the JSONArray constructor throw.
                    val json = JSONArray(response)
                    Log.e("Status", "" + json.get(0))
                    progressDialog.dismiss()
                    Toast.makeText(applicationContext, "" + json.get(1), Toast.LENGTH_LONG).show()

                    // The comparison holds only when index 0 parsed as an integer: a reply of
                    // [200,"ok"] opens Login, while ["200","ok"] or [400,"taken"] only shows the
                    // toast.
                    if(json.get(0) == 200) {
                        val i = Intent(applicationContext, Login::class.java)
                        // Clearing the task removes this screen and everything beneath it, so Back
                        // from Login does not return here.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(i)
                    }
                }, Response.ErrorListener { error ->
            progressDialog.dismiss()
            // Every Volley failure, whether a timeout or an error status from the server, is
            // reported with the same no-internet message.
            Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
            error.printStackTrace()
        }) {
            override fun getParams(): Map<String, String> {
                // ANDROID_ID is read fresh on each body build and sent as deviceId.
                val android_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
                // All values go into one JSON object, which is sent as the single form field data,
                // so the server receives data=<URL-encoded JSON>.
                val jsonBody = JSONObject()
                jsonBody.put("fname",firstname!!.text.toString())
                jsonBody.put("lname",lastname!!.text.toString())
                jsonBody.put("mobile",mobilenumber!!.text.toString())
                jsonBody.put("email",email!!.text.toString())
                jsonBody.put("password",password!!.text.toString())
                jsonBody.put("userType","user")
                jsonBody.put("deviceType","android")
                jsonBody.put("deviceId",android_id)
                jsonBody.put("deviceToken",FirebaseInstanceId.getInstance().id)

                val params = HashMap<String, String>()
                params.put("data", jsonBody.toString())
                return params
            }
        }
        // Volley delivers both listeners on the main thread, which is why they can dismiss the
        // dialog and start an activity directly.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
}
