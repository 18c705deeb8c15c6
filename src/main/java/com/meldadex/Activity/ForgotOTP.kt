package com.meldadex.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast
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
        val data = intent
        otp = data.getStringExtra("otp")
        email = data.getStringExtra("email")
        next!!.setOnClickListener {
            if (edotp!!.text.toString().trim { it <= ' ' }.isEmpty()) {
                edotp!!.error = "Enter OTP"
            } else {
                if (otp == edotp!!.text.toString()) {
                    val rf = Intent(applicationContext, ResetPassword::class.java)
                    rf.putExtra("email", email)
                    rf.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(rf)
                } else {
                    Toast.makeText(applicationContext, "Password Not Match", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

}
