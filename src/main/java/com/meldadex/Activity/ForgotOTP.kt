/*
 * Reads an OTP typed by the user and passes it on to ResetPassword, together with the email from
 * the launching intent. The OTP is checked only for blankness here.
 */
package com.meldadex.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.RelativeLayout
import com.meldadex.R

class ForgotOTP : AppCompatActivity() {

    var context: Context? = null
    var next: RelativeLayout? = null
    var edotp: EditText? = null
    var otp: String? = null
    var email: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot)
        edotp = findViewById(R.id.edotp) as EditText
        next = findViewById(R.id.next) as RelativeLayout
        // The email extra is forwarded unchanged, null included, if the launching intent lacks it.
        email = intent.getStringExtra("email")
        next!!.setOnClickListener {
            if (edotp!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                edotp!!.error = "Enter OTP"
            } else {
                // The code goes on with the new password; the server checks it.
                otp = edotp!!.text.toString()
                val rf = Intent(applicationContext, ResetPassword::class.java)
                rf.putExtra("email", email)
                rf.putExtra("otp", otp)
                // Clearing the task makes ResetPassword the only screen, so Back cannot return to
                // this OTP entry.
                rf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(rf)
            }
        }
    }

}
