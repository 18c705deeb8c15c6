/*
 * Signs a user in from an email and password form and, on success, saves the returned session data
 * and moves to the main screen. A click first checks the email and then the password; only if both
 * pass does it fetch a Firebase instance ID token and call adddata. adddata posts the credentials,
 * the device ID and that token to Config.login through the shared Volley queue. A 200 status
 * stores the API token and user fields in Pref_Master, starts GPS_Service and opens Home in a
 * fresh task; any other status shows the server's message. onCreate also asks for missing SMS,
 * location and storage permissions and links to the registration and forgot-password screens.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.TextInputLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.firebase.iid.FirebaseInstanceId
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.R
import com.meldadex.Service.GPS_Service
import com.meldadex.Util.Pref_Master

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

class Login : AppCompatActivity() {

    var submitlogin: TextView? = null
    var newregistration: RelativeLayout? = null

    var pref_Master: Pref_Master? = null

    var forgotpassword: RelativeLayout? = null

    var layout_password: TextInputLayout? = null
    var input_emailid: TextInputLayout? = null

    var edemailid: TextView? = null
    var edpassword: TextView? = null


    /**
     * Request code passed to requestPermissions so a permission result can be matched to this
     * request.
     */
    val REQUEST_ID_MULTIPLE_PERMISSIONS = 55
    /**
     * Holds the activity itself; the success path of the login response uses it to start the
     * location service.
     */
    var context: Context? = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)


        pref_Master = Pref_Master(applicationContext)

        submitlogin = findViewById(R.id.submitlogin) as TextView
        newregistration = findViewById(R.id.newregistration) as RelativeLayout
        forgotpassword = findViewById(R.id.forgotpassword) as RelativeLayout
        input_emailid = findViewById(R.id.input_emailid) as TextInputLayout
        layout_password = findViewById(R.id.layout_password) as TextInputLayout

        edemailid=findViewById(R.id.edemailid) as TextView
        edpassword=findViewById(R.id.edpassword) as TextView

        newregistration!!.setOnClickListener {
            val intent=Intent(applicationContext,Registration::class.java)
            startActivity(intent)
        }

        forgotpassword!!.setOnClickListener {
            val intent = Intent(applicationContext, ForgotMobile::class.java)
            // Clearing the task means Login is not left on the back stack behind ForgotMobile.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        // Runs on every creation of the screen, separately from any login attempt, so the prompts
        // can appear before the user submits.
        checkAndRequestPermissions()

        // Checks run in order (empty email, then email format, then empty password), and each
        // click shows only the first error it finds.
        submitlogin!!.setOnClickListener {

            val emailid = edemailid!!.text.toString()
            if (emailid.trim().length == 0) {
                input_emailid!!.setError("Enter Emailid")
            } else if (!Config.isValidEmailAddress(edemailid!!.getText().toString())) {
                input_emailid!!.setError("Enter Proper Emailid")
            } else {
                val password = edpassword!!.text.toString()
                if (password.trim().length == 0) {
                    layout_password!!.setError("Enter Password")
                } else {
                    // The token arrives asynchronously; on failure the no_internet toast is shown
                    // and adddata is never called, so no request is sent without a token.
                    val instance = FirebaseInstanceId.getInstance()
                    instance.instanceId.addOnCompleteListener { task ->
                        if (!task.isSuccessful) return@addOnCompleteListener Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
                        val refreshedToken = task.result!!.token
                        adddata(refreshedToken)
                    }


                }
            }
        }


    }

    /**
     * Collects each permission that is not yet granted and asks for all of them in one system
     * request. It returns false when a request was made and true when nothing was missing, e.g.
     * with only location denied the list holds just ACCESS_FINE_LOCATION and the result is false.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val locationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
        val smsPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS)
        val storagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val listPermissionsNeeded = ArrayList<String>()

        // Each permission is asked for when it is missing.
        if (smsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.SEND_SMS)
        }

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)

            return false
        }
        return true
    }

    private fun getServiceIntent(c: Context): Intent {
        Log.e("start command", "::")
        return Intent(c, GPS_Service::class.java)
    }

    /**
     * Shows a progress dialog, sends the login POST and handles both outcomes; both the response
     * and error listeners dismiss the dialog.
     */
    fun adddata(token: String) {

        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading...")
        progressDialog.show()



        val stringRequest = object : StringRequest(Request.Method.POST, Config.login,
                Response.Listener { response ->
                    Log.e("Response",response)
                    // The body is read as a JSON array: index 0 is the status, index 1 a message
                    // shown on failure, and index 2 an object with token and user.
                    val jsonArray = JSONArray(response)
                    Log.e("Status", "" + jsonArray.get(0))
                    progressDialog.dismiss()
                    // Equality holds only when element 0 was parsed as the number 200; a quoted
                    // "200" is a String and falls to the else branch.
                    if (jsonArray.get(0) == 200) {
                        val jsonObject1= jsonArray.getJSONObject(2)


                        pref_Master!!.apitokentext = jsonObject1.getString("token")
                        // The user field is itself a JSON string, so it is parsed again, and
                        // userDetails inside it is parsed a third time.
                        val user=JSONObject(jsonObject1.getString("user"))



                        val userDetails=JSONObject(user.getString("userDetails"))

                        pref_Master!!.uid = userDetails.getString("userId")
                        pref_Master!!.useremail = userDetails.getString("email")
                        pref_Master!!.user_mobile = userDetails.getString("mobile")
                        pref_Master!!.user_fname = userDetails.getString("fname")
                        pref_Master!!.user_lname = userDetails.getString("lname")
                        pref_Master!!.user_status = userDetails.getString("status")
                        pref_Master!!.user_image = userDetails.getString("userImagePath")

                        Log.e("Userid",pref_Master!!.uid)


                        val service = Intent(context, GPS_Service::class.java)
                        // Both branches start GPS_Service; on API 26 and above the intent comes
                        // from getServiceIntent using the stored context.
                        if (Build.VERSION.SDK_INT >= 26) {
                            context!!.startService(getServiceIntent(context!!));
                        } else {
                            startService(service);
                        }

                        val intent = Intent(applicationContext, Home::class.java)
                        // Clearing the task makes Home the new root, so Back from Home does not
                        // return to this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } else {
                        Toast.makeText(applicationContext, "" + jsonArray.get(1), Toast.LENGTH_LONG).show()
                    }
                }, Response.ErrorListener { error ->
            progressDialog.dismiss()
            // Any Volley error, including timeouts and HTTP error codes, is reported with the same
            // no-internet message.
            Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
            error.printStackTrace()
        }) {
            //This is for Headers If You Needed
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")
                return params
            }

            // Volley calls this when building the body, so the email and password are read from
            // the fields at send time. Everything goes into a single form field named data holding
            // a JSON string, e.g. data={"username":…,"password":…,"deviceType":"android",…}.
            override fun getParams(): Map<String, String> {


                // ANDROID_ID is sent as deviceId together with the Firebase token as deviceToken.
                val android_id= Settings.Secure.getString(contentResolver,
                        Settings.Secure.ANDROID_ID)

                val jsonObject=JSONObject()

                jsonObject.put("username",edemailid!!.text.toString())
                jsonObject.put("password", edpassword!!.text.toString())
                jsonObject.put("deviceType","android")
                jsonObject.put("deviceId",android_id)
                jsonObject.put("deviceToken",token)


                //Adding parameters to request
                val params = HashMap<String, String>()
                params["data"] =jsonObject.toString()

                Log.e("Params",params.keys.toString())

                return params
            }
        }

        //Adding the string request to the queue
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

}
