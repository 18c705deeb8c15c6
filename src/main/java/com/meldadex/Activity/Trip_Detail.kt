/*
 * Shows one trip's date, time, origin, destination and fare, all read as string extras from the
 * launching Intent and written once in onCreate. The fare appears in two views, each prefixed with
 * Config.currency, and tapping notify_bar closes the screen.
 */
package com.meldadex.Activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meldadex.Controller.Config
import com.meldadex.R

class Trip_Detail : AppCompatActivity() {
    var notify_bar: ImageView? = null
    var fare: String? = null
    var to: TextView? = null
    var from: TextView? = null
    var time: TextView? = null
    var date: TextView? = null
    var fares: TextView? = null
    var finalfare: TextView? = null
    var tos: String? = null
    var froms: String? = null
    var times: String? = null
    var dates: String? = null
    var imagevozi: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trip__detail)

        // Views are looked up after setContentView. A missing id leaves a field null, and the
        // later !! throws.
        notify_bar = findViewById(R.id.notify_bar)
        date = findViewById(R.id.date)
        time = findViewById(R.id.time)
        from = findViewById(R.id.from)
        to = findViewById(R.id.to)
        fares = findViewById(R.id.fares)
        finalfare = findViewById(R.id.finalfare)
        imagevozi = findViewById(R.id.imagevozi)


        notify_bar!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        val i = getIntent()
        // getStringExtra returns null for an absent key, which leaves that TextView empty.
        dates = i.getStringExtra("date")
        times = i.getStringExtra("time")
        froms = i.getStringExtra("from")
        tos = i.getStringExtra("to")
        fare = i.getStringExtra("fare")

        date!!.text = dates
        time!!.text = times
        from!!.text = froms
        to!!.text = tos
        // Concatenation turns a missing fare into the text "null" after the currency.
        fares!!.text = Config.currency + fare
        finalfare!!.text = Config.currency + fare


    }


}
