/*
 * Lets the user ask for a password reset by email. The click handler checks that the field is not
 * blank. It then fetches a Firebase instance ID token, and only after that succeeds does it call
 * forgotpass with the token. That method posts a form-encoded Volley request and reads back a JSON
 * array. A numeric 200 status opens a non-cancelable popup whose OK button returns to Login with
 * the task cleared.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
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
import com.meldadex.Util.Pref_Master
import org.json.JSONArray
import org.json.JSONObject

class ForgotMobile : AppCompatActivity() {
    var pref_Master: Pref_Master? = null
    /**
     * The activity itself serves as the context, so the popup's LayoutInflater and
     * AlertDialog.Builder get an activity context, which a dialog window needs.
     */
    var context: Context = this@ForgotMobile
    var next: RelativeLayout? = null
    var edit_mobile: EditText? = null
    var input_layout_mobile: TextInputLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_mobile)
        pref_Master = Pref_Master(context)
        next = findViewById(R.id.next) as RelativeLayout
        edit_mobile = findViewById(R.id.edit_mobile)
        input_layout_mobile = findViewById(R.id.input_layout_mobile) as TextInputLayout
        next!!.setOnClickListener {
            val email = edit_mobile!!.text.toString()
            // The trim predicate strips every character at or below a space, so a field of only
            // spaces or control characters counts as empty and just shows the error.
            if (email.trim { it <= ' ' }.isEmpty()) {
                input_layout_mobile!!.error = "Enter Email Id"
            } else {
                // The token arrives asynchronously, and forgotpass runs only inside this callback
                // because the request parameters need the token.
                FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                    override fun onComplete(task: Task<InstanceIdResult>) {
                        // On failure the toast is shown and the callback ends, so no request is
                        // sent.
                        if (!task.isSuccessful) return Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
                        val token=task.result!!.token
                        forgotpass(token)
                    }
                })


            }
        }
    }

    /**
     * A progress dialog is shown before the request is queued, and both the success and error
     * listeners dismiss it.
     */
    fun forgotpass(token:String){
        val pdialog: ProgressDialog
        pdialog = ProgressDialog(this@ForgotMobile)
        pdialog.setMessage("Loading...")
        pdialog.show()
        val sendotp = object : StringRequest(Request.Method.POST, Config.forgotPassword1, Response.Listener<String> { response ->
            Log.e("Response", response)
            // The response is read as an array holding the status at index 0 and the message at
            // index 1, for example [200,"Mail sent"].
            val jsonArray = JSONArray(response)
            val data = jsonArray.get(0)
            Log.e("Status", data.toString())
            pdialog.dismiss()
            Toast.makeText(applicationContext, "" + jsonArray.get(1), Toast.LENGTH_LONG).show()
            // Only a numeric 200 passes, because get returns a boxed Integer. Any other status
            // gets only the toast with the message.
            if (jsonArray.get(0) == 200) {
                val alert = LayoutInflater.from(context).inflate(R.layout.alert_notification_popup, null)
                val builder = AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog)
                        .setView(alert).show()
                // The popup is non-cancelable, so the OK button is the only way to close it.
                builder.setCancelable(false)
                val dialogWindow = builder.window
                // The transparent window background lets the inflated layout's own background show
                // without the dialog frame.
                dialogWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val Ok = alert.findViewById(R.id.con_ok) as TextView
                val messageDialog = alert.findViewById(R.id.msglaert) as TextView
                messageDialog.text = jsonArray[1].toString()
                Ok.setOnClickListener(View.OnClickListener {
                    builder.dismiss()
                    val dpage = Intent(applicationContext, Login::class.java)
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Login becomes
                    // the root and Back cannot return here.
                    dpage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(dpage)
                })
            }
        }, Response.ErrorListener { error ->
            pdialog.dismiss()
            Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
            error.printStackTrace()
        })
        {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers.put("Content-Type", "application/x-www-form-urlencoded")
                return headers
            }

            // Volley calls this while building the request body, so the email is read from the
            // field at send time. The whole payload goes as one JSON string under the key data.
            override fun getParams(): Map<String, String> {
                // ANDROID_ID is sent as deviceId next to the Firebase token.
                val deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

                val rootObject = JSONObject()
                rootObject.put("userType", "user")
                rootObject.put("email", edit_mobile!!.text.toString())
                rootObject.put("deviceType", "android")
                rootObject.put("deviceId", deviceid)
                rootObject.put("deviceToken", token)


                val params = HashMap<String, String>()
                params.put("data", rootObject.toString())

                Log.e("Params", params.toString())
                return params
            }
        }
        // The request goes on the shared queue, and Volley delivers its listeners on the main
        // thread, so they can touch views and dialogs.
        VolleySingleton.getInstance()?.addToRequestQueue(sendotp)
    }


    /**
     * Back restarts Login on a cleared task instead of finishing this screen.
     */
    override fun onBackPressed() {
        val l = Intent(applicationContext, Login::class.java)
        l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(l)
    }
}
