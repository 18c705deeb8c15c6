/*
 * Shows a list of trip-cancel reasons and, once one is chosen, sends a cancel request for the
 * current lead to the booking service. On submit, the Firebase instance token is fetched first and
 * then handed to adddata, which posts a single form field, "data", holding JSON. Only when the
 * server replies with status 200 does it mark the order as "4" in the Realtime Database. After
 * that write completes, it opens Home on a cleared task. Both the back button and the notify_bar
 * image return to Current_Trip, carrying the driversId this screen received.
 */
package com.meldadex.Activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.meldadex.Adapter.Reason_adapter
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.Model.Reason
import com.meldadex.R
import com.meldadex.Util.Pref_Master

import org.json.JSONArray
import org.json.JSONObject

class ReasonCancelTrip : AppCompatActivity() {

    var   adapter: Reason_adapter? =null
    var reason_list: RecyclerView? =   null
    var context: Context = this
    internal var arrayList = ArrayList<Reason>()
    var popup: ImageView?=null
    var ll_des_item: LinearLayout?=null
    var pref_Master: Pref_Master?=null
    var submitcancelrequest: RelativeLayout?=null
    /**
     * Read from the launching intent and passed back unchanged whenever this screen returns to
     * Current_Trip.
     */
    var driversId:String?=null
    var imagevozi: ImageView? = null
    var imagback: ImageView? = null

    /**
     * super finishes this activity, then Current_Trip is started again with the same driversId.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        var i = Intent(applicationContext, Current_Trip::class.java)
        i.putExtra("driversId", driversId)
        startActivity(i)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reason_cancel_trip)
        driversId = intent.getStringExtra("driversId")
        reason_list = findViewById(R.id.reason_list)
        ll_des_item = findViewById(R.id.ll_des_item)
        popup  = findViewById(R.id.popup)
        submitcancelrequest=findViewById(R.id.submitcancelrequest)
        pref_Master = Pref_Master(context)

        // A span count of 1 lays the reasons out as a single vertical column.
        reason_list!!.setLayoutManager(GridLayoutManager(context, 1))
        adapter = Reason_adapter(context, arrayList)
        reason_list!!.setAdapter(adapter)
        prepareReasonData()

        // Only reveals ll_des_item; nothing in this activity hides it again.
        popup!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                ll_des_item!!.setVisibility(View.VISIBLE)
            }
        })

        imagevozi = findViewById(R.id.imagevozi)
        imagback = findViewById(R.id.notify_bar)

        imagback!!.setOnClickListener { v ->

            var i = Intent(applicationContext, Current_Trip::class.java)
            i.putExtra("driversId", driversId)
            startActivity(i)

        }
        submitcancelrequest!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The selection is read from a static field on Reason_adapter: an empty string
                // shows the toast, and a null value makes `!!` throw.
                if (Reason_adapter.reason!!.equals("")) {
                    Toast.makeText(context, "Please Select Reason", Toast.LENGTH_LONG).show()
                }
                else{
                    var  instanceID = FirebaseInstanceId.getInstance()
                    instanceID.getInstanceId()
                        .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult>{
                            override fun onComplete(p0: Task<InstanceIdResult>) {
                                // A fresh Firebase instance token is fetched on every submit and
                                // sent as deviceToken with the cancel; a failed fetch is reported.
                                if (!p0.isSuccessful) return Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
                                var  token = p0.getResult()!!.getToken()
                                adddata(token)
                            }
                        })
                }
            }
        })
    }

    /**
     * Adds exactly one reason, text "not plan" with value "0".
     */
    private fun prepareReasonData() {
        var reason: Reason

        reason = Reason("not plan", "0")
        arrayList.add(reason)
    }

    /**
     * The Volley listener expects the body to be a JSON array whose first element is a status code
     * and whose second is a message; a body that is not an array makes the JSONArray constructor
     * throw.
     */
    internal fun adddata(token: String) {
        //now making the volley request to cancel booking
        val stringRequest = object : StringRequest(Request.Method.POST, Config.cancelBookingService,
            Response.Listener { response ->
                // A refused cancel (any status but 200) shows the server's message and marks nothing.
                val reply = JSONArray(response)
                // For example, [400,"Invalid lead"] shows "Invalid lead" and stops, while
                // [200,"ok"] goes on to the database write.
                if (reply.get(0) != 200) return@Listener Toast.makeText(context, "" + reply.get(1), Toast.LENGTH_LONG).show()

                // Writes to the path dbname/trip/<uid>/<driverIdtext>/orderid/<leadIdtext>; `!!`
                // throws if driverIdtext is null.
                val ref = FirebaseDatabase.getInstance().getReference(Config.dbname).child("trip").child(pref_Master!!.uid.toString()).child(pref_Master!!.driverIdtext!!).child("orderid")
                // addOnCompleteListener fires whether the write succeeds or fails, so Home opens
                // in both cases.
                ref.child(pref_Master!!.leadIdtext.toString()).setValue("4").addOnCompleteListener {
                    //moving to home screen
                    val intent = Intent(this@ReasonCancelTrip.applicationContext, Home::class.java)

                    // Clearing the task removes this screen and the trip screens beneath it from
                    // the back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(intent)
                }

            },
            Response.ErrorListener { error ->
                Toast.makeText(applicationContext, R.string.no_internet, Toast.LENGTH_LONG).show()
                error.printStackTrace()
            }) {
            override fun getParams(): Map<String, String> {
                // ANDROID_ID is sent as deviceId, next to the Firebase token sent as deviceToken.
                val android_id = Settings.Secure.getString(
                    this@ReasonCancelTrip.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                val other = JSONObject()

                other.put("leadId", pref_Master!!.leadIdtext)
                other.put("cancelReason", Reason_adapter.reason)
                other.put("deviceType", "android")
                other.put("userType", "user")
                other.put("deviceId", android_id)
                other.put("deviceToken", token)
                other.put("userId", pref_Master!!.uid)

                // The server receives one form parameter, "data", whose value is the JSON text,
                // e.g. data={"leadId":"…","cancelReason":"…",…}.
                val params = HashMap<String, String>()
                params["data"] = other.toString()
                Log.e("Params", params.toString())

                return params
            }

            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                // The stored token is sent as is, with no scheme prefix; a null value becomes the
                // text "null" through toString.
                headers["Authorization"] = pref_Master!!.apitokentext.toString()

                return headers
            }
        }

        //adding our request to volley
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }

}
