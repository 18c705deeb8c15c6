/*
 * onCreate inflates activity_no_internet and wires the OK view. finish is the only action, so
 * control goes back to the screen that started it with nothing saved.
 */
package com.meldadex.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.meldadex.R

/**
 * Shown when ConfirmBooking cannot reach the driver database; OK closes it.
 */
class NoInternet : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_internet)
        findViewById<TextView>(R.id.nointernetok)!!.setOnClickListener { finish() }
    }
}
