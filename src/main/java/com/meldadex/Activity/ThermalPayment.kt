/*
 * The fare text is built the same way as in Payment, from Config.currency and a new Pref_Master's
 * faretext. Nothing is saved or sent; finish on OK is the only action.
 */
package com.meldadex.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.meldadex.Controller.Config
import com.meldadex.R
import com.meldadex.Util.Pref_Master

/**
 * Opened from ConfirmBooking's book button while Config.OnLine is true: shows the fare to pay; OK
 * returns to the booking.
 */
class ThermalPayment : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thermal_payment)
        findViewById<TextView>(R.id.thermalfare)!!.text = Config.currency + Pref_Master(this).faretext
        findViewById<TextView>(R.id.thermalok)!!.setOnClickListener { finish() }
    }
}
