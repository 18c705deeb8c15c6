/*
 * Loads trip entries from the server and lists them. onCreateView connects the RecyclerView to
 * Your_tripAdapter over array_trip, creates Pref_Master, then calls adddata. adddata posts a form
 * request to Config.bookInquiryList with a token header. The response callback turns each object
 * of the reply into a TripModel, appends it to array_trip and notifies the adapter. onResume makes
 * the view catch the back key, so that releasing it restarts Home in a fresh task.
 */
package com.meldadex.Fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.meldadex.Activity.Home
import com.meldadex.Adapter.Your_tripAdapter
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.Model.TripModel
import com.meldadex.R
import com.meldadex.Util.Pref_Master
import org.json.JSONArray

class YourTrip : Fragment() {


    var your_tripAdapter: Your_tripAdapter?=null
    var pref_Master : Pref_Master?=null

    var your_trip_list: RecyclerView?=null
    var array_trip: ArrayList<TripModel> = ArrayList<TripModel>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_your_trip, container, false)
        your_trip_list=view.findViewById(R.id.your_trip_list) as RecyclerView
        your_tripAdapter= Your_tripAdapter(activity!!,array_trip)
        pref_Master= Pref_Master(activity!!)
        your_trip_list!!.setHasFixedSize(true)
        your_trip_list!!.setLayoutManager(LinearLayoutManager(context))
        your_trip_list!!.setAdapter(your_tripAdapter)
        // Must run after the adapter and pref_Master are set, since the callback and getHeaders
        // dereference both with !!.
        adddata()



        return view
    }

    private fun adddata() {
        // The dialog is dismissed in both listeners, before any list or toast is shown.
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        val stringRequest = object : StringRequest(
            Request.Method.POST, Config.bookInquiryList,
            Response.Listener { response ->
                Log.e("Response", response)


                // The reply is read as a JSON array: index 0 holds the status, index 1 a message
                // and index 2 the trip objects.
                val jsonArray = JSONArray(response)
                Log.e("Status", "" + jsonArray.get(0))
                progressDialog.dismiss()
                // Holds only when element 0 was parsed as the integer 200; a string "200" or any
                // other code skips the whole block with no message.
                if (jsonArray.get(0) == 200) {

                    Log.e("JSONlength", "" + jsonArray.length())
                    // With only two elements, such as [200, "text"], there is no list, and element
                    // 1 is shown as a toast instead.
                    if (jsonArray.length() > 2) {
                        val jsonArray1 = jsonArray.getJSONArray(2)

                        // Each object must carry all six keys, as getString throws on a missing
                        // one. Entries are appended and never cleared, so a new onCreateView adds
                        // them again to what array_trip already holds.
                        for (i in 0 until jsonArray1.length()) {
                            val data = jsonArray1.getJSONObject(i)
                            val serviceTime = data.getString("serviceTime")
                            val serviceDate=data.getString("serviceDate")
                            val orderId=data.getString("orderId")
                            val pickupPoint=data.getString("pickupPoint")
                            val dropPoint=data.getString("dropPoint")
                            val amount=data.getString("amount")

                            val tripModel= TripModel(serviceTime,serviceDate,orderId,pickupPoint,dropPoint,amount)
                            array_trip.add(tripModel)
                            // Runs once per entry, so n trips trigger n full refreshes.
                            your_tripAdapter!!.notifyDataSetChanged()


                        }
                    } else {
                        Toast.makeText(context, "" + jsonArray.get(1), Toast.LENGTH_LONG).show()
                    }
                }

            },
            Response.ErrorListener { error ->
                progressDialog.dismiss()
                // Any Volley error, not only a lost connection, shows the no_internet text.
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
                error.printStackTrace()
            }) {

            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params.put("Content-Type", "application/x-www-form-urlencoded")
                // The header value is whatever Pref_Master holds in apitokentext, sent unchanged.
                params.put("Authorization",pref_Master!!.apitokentext.toString())
                // Only header names are logged so the token stays out of the log
                Log.e("HEADERS", params.keys.toString())
                return params
            }

            // Volley sends these as the POST body, here userType=user.
            override fun getParams(): MutableMap<String, String> {


                val params = HashMap<String, String>()
                params.put("userType", "user")
                Log.e("Params", params.toString())
                return params

            }
        }
        // The ?. call queues nothing if getInstance returns null.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)


    }
    override fun onResume() {
        super.onResume()
        // The view must be focusable and focused, or its key listener gets no events; this runs on
        // every resume and replaces the previous listener.
        view!!.setFocusableInTouchMode(true)
        view!!.requestFocus()
        view!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Acting only on ACTION_UP handles a back press once, on release; other keys
                // return false so normal handling goes on.
                if (event!!.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    val i=Intent(activity,
                        Home::class.java);
                    // CLEAR_TASK with NEW_TASK drops the current task, so Home starts as the only
                    // activity and back does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(i)
                    return true
                }
                return false
            }
        })
    }

 }
