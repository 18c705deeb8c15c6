/*
 * Reads the fare from a new Pref_Master, so it shows whatever faretext was last stored before the
 * screen opened.
 */
package com.meldadex.Activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.meldadex.Controller.Config
import com.meldadex.R
import com.meldadex.Util.Pref_Master

/**
 * Opened when a trip completes: shows the stored fare, then leads on to rating the driver.
 */
class Payment : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        // The currency is joined as plain text in front of the stored fare, so faretext must
        // already be formatted. A stored 12.50 shows as the currency followed by 12.50.
        findViewById<TextView>(R.id.paymentfare)!!.text = Config.currency + Pref_Master(this).faretext
        findViewById<TextView>(R.id.paymentnext)!!.setOnClickListener {
            startActivity(Intent(this, CustomerRating::class.java))
            // Finishing here means Back from the rating screen does not return to the fare.
            finish()
        }
    }
}
