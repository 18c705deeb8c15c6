/*
 * Collects a star rating and optional comment for a finished trip and posts them to the rating
 * endpoint through the shared Volley queue. On an accepted reply, it clears the trip's Firebase
 * records and restarts Home as a fresh task. onCreate wires the rating bar listener, which keeps
 * selectedRating current, and the submit button, which calls add_rating once a comment or a
 * nonzero rating exists. add_rating reads the lead, partner, token and uid values from
 * Pref_Master, so those must already be stored.
 */
package com.meldadex.Activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import android.widget.RatingBar
import android.widget.RelativeLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.R
import com.meldadex.Util.Pref_Master

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import org.json.JSONArray
import org.json.JSONObject

import java.util.HashMap

class CustomerRating : AppCompatActivity() {
    var rr_rating_submit: RelativeLayout? = null
    var ratingbar: MaterialRatingBar? = null
    var context: Context = this
    var pref: Pref_Master? = null
    internal var ratingText: String = ""
    /**
     * Zero means no star chosen yet; the submit check relies on this.
     */
    internal var selectedRating = 0f
    var progress: ProgressDialog? = null
    var et_rating: EditText? = null
    var input_comment: TextInputLayout? = null
    var rr_comment: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.customer_rating)
        rr_rating_submit = findViewById(R.id.rr_rating_submit)
        ratingbar = findViewById<View>(R.id.ratingbar) as MaterialRatingBar
        rr_comment= findViewById<View>(R.id.rr_comment) as RelativeLayout
        input_comment= findViewById<View>(R.id.input_comment) as TextInputLayout
        et_rating= findViewById<View>(R.id.et_rating) as EditText
        pref = Pref_Master(context)

        ratingbar!!.onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            // selectedRating ends up as the callback's rating; ratingText keeps the bar's value as
            // text only for the log.
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                ratingText = ratingbar!!.getRating().toString()
                selectedRating = ratingbar!!.getRating()
                Log.e("rating", ratingText)
                selectedRating = rating

            }
        }
        rr_rating_submit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Submitting requires either a comment or a rating
                if (et_rating!!.getText().toString().trim().length == 0 && selectedRating == 0f) {
                    // The error goes on the comment field even though a rating alone would also
                    // pass.
                    input_comment!!.error = "Enter Comment"
                } else {
                    add_rating()

                }
            }
        })
    }

    private fun add_rating() {
        // Sent rating is the bar value rounded to a whole number, e.g. 3.5 becomes 4 and 2.4
        // becomes 2.
        val value = Math.round(ratingbar!!.getRating())
        progress = ProgressDialog(context)
        progress!!.setMessage("Loading..")
        progress!!.show()
        val yourrating = object :StringRequest(Request.Method.POST, Config.addrating,
            Response.Listener<String>  { response: String ->
            progress!!.dismiss()
            Log.e("Response", response)
            // Reply is parsed as a JSON array with an integer status at index 0 and a message at
            // index 1.
            val array = JSONArray(response)
            val status = array.getInt(0)
            val message = array.getString(1)
            // Both 200 and 406 lead to cleanup; any other status only dismisses the dialog and
            // leaves the user on this screen.
            if (status == 200 || status == 406) {
                val reference = FirebaseDatabase.getInstance().getReference(Config.dbname).child("trip")
                // Reads the orderid children under dbname/trip/uid/driverId once rather than
                // listening for changes.
                reference.child(pref!!.uid.toString()).child(pref!!.driverIdtext!!).child("orderid").addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(p0: DataSnapshot) {
                        // Remove the finished order, then the whole trip entry, and return home
                        for (dataSnapshot in p0.children) {
                            // The removal targets the stored lead id rather than the iterated key,
                            // so it and the navigation below run once for each child not keyed
                            // "0".
                            if (dataSnapshot.key!! != "0") {
                                val reference =
                                    FirebaseDatabase.getInstance().getReference(Config.dbname).child("trip")
                                reference.child(pref!!.uid.toString()).child(pref!!.driverIdtext.toString())
                                    .child("orderid").child(pref!!.leadIdtext.toString()).removeValue().addOnCompleteListener {
                                        val reference =
                                            FirebaseDatabase.getInstance().getReference(Config.dbname).child("trip")
                                        // After the order node is gone, the whole uid subtree is
                                        // removed, and Home starts with clear-task flags so this
                                        // activity is not left on the back stack.
                                        reference.child(pref!!.uid.toString()).removeValue()
                                        val intent = Intent(applicationContext, Home::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        startActivity(intent)
                                    }

                            }
                        }
                    }

                    // Read errors are ignored; the dialog is already dismissed, so the screen
                    // simply stays open.
                    override fun onCancelled(p0: DatabaseError) {

                    }
                })
            }
        }, Response.ErrorListener  { error: VolleyError ->
                progress!!.dismiss()
                Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
                error.printStackTrace()
        }) {

            // Everything goes in one form field named data holding a JSON string, e.g.
            // {"leadId":…,"partnerId":…,"ratings":4,"review":"…"}.
            override fun getParams(): Map<String, String> {
                val jsonObject = JSONObject()
                jsonObject.put("leadId", pref!!.leadIdtext)
                jsonObject.put("partnerId", pref!!.driverIdtext)
                jsonObject.put("ratings", value)
                jsonObject.put("review", et_rating!!.getText().toString())
                val params = HashMap<String, String>()
                params["data"] = jsonObject.toString()
                Log.e("Params", params.toString())
                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                // The stored token is sent as-is, and a null token becomes the text "null".
                headers["Authorization"] = pref!!.apitokentext.toString()
                return headers
            }
        }
        // If getInstance returns null, the request is never queued and the progress dialog stays
        // showing.
        VolleySingleton.getInstance()?.addToRequestQueue(yourrating)
    }

    // Back navigation is disabled until the rating is submitted
    override fun onBackPressed() {

    }
}
