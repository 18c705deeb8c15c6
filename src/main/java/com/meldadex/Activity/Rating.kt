/*
 * Lets the user rate with stars and a comment, then posts the result to the feedback service. The
 * submit button calls adddata, which shows a progress dialog and queues a RatingStringRequest.
 * That request reads pref_Master and ratingcomment from this activity when it builds its headers
 * and body, so onCreate must set both first. Whatever status the server returns, the user ends up
 * on Home with the task cleared.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.R
import com.meldadex.Util.Pref_Master
import org.json.JSONArray

class Rating : AppCompatActivity() {
    var rr_rating_submit: RelativeLayout? = null
    var ratingcomment: EditText? = null
    var ratingbar: RatingBar? = null
    var imagevozi: ImageView? = null
    var pref_Master: Pref_Master? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)

        pref_Master = Pref_Master(this)
        ratingcomment = findViewById(R.id.ratingcomment) as EditText?
        rr_rating_submit = findViewById(R.id.rr_rating_submit) as RelativeLayout?
        ratingbar = findViewById(R.id.ratingbar) as RatingBar?
        imagevozi = findViewById(R.id.imagevozi) as ImageView?

        rr_rating_submit!!.setOnClickListener { adddata() }
    }

    private fun adddata() {

        // Math.round rounds half up, so a half-star rating of 3.5 is sent as 4 and 2.5 as 3.
        val rating = Math.round(ratingbar!!.rating)

        val pdialog: ProgressDialog
        pdialog = ProgressDialog(this)
        pdialog.setMessage("Loading...")
        pdialog.show()

        val stringRequest = RatingStringRequest(this, rating, pdialog, Request.Method.POST,
                Config.serviceInquiryFeedback,
                Response.Listener<String> { s ->
                    Log.e("Response", s)
                    // The response body is a JSON array: index 0 holds a status code and index 1 a
                    // message for the user.
                    val jsonArray = JSONArray(s)
                    Log.e("Status", "" + jsonArray.getInt(0))
                    pdialog.dismiss()
                    // Only 200 and 406 show the server's message; any other code goes to Home
                    // without a toast.
                    if (jsonArray.getInt(0) == 200 || jsonArray.getInt(0) == 406) {
                        Toast.makeText(applicationContext, "" + jsonArray.get(1), Toast.LENGTH_LONG).show()
                        val i = Intent(applicationContext, Home::class.java)
                        // Clearing the task drops this screen from the back stack, so back cannot
                        // return to the submitted form.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(i)
                    } else {
                        val j = Intent(applicationContext, Home::class.java)
                        j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(j)
                    }
                }, RatingErrorListener(pdialog))
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

    }
}
