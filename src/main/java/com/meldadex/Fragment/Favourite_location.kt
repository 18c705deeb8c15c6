/*
 * Shows the user's saved pickup locations in a list loaded from the server, and sends the Back key
 * to Home. onCreateView wires a RecyclerView to an adapter that shares the array_fav list, then
 * calls adddata. adddata posts to Config.bookInquiryList with the stored API token. It appends
 * each returned location to array_fav and tells the adapter to redraw. onResume installs the Back
 * handler on the fragment's root view, which exists only after onCreateView.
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
import com.meldadex.Adapter.Favourite_locationAdapter
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.Model.SavedLocationModel
import com.meldadex.R
import com.meldadex.Util.Pref_Master

import java.util.ArrayList

import org.json.JSONArray

class Favourite_location : Fragment() {

    var fav_list: RecyclerView? = null
    var fav_list_adapter: Favourite_locationAdapter? = null
    var array_fav = ArrayList<SavedLocationModel>()
    var pref_Master: Pref_Master? = null


    /**
     * Taking focus in touch mode lets the root view receive key events. Back is handled on key-up:
     * it starts Home with NEW_TASK and CLEAR_TASK, which drops the existing back stack, and
     * returns true to consume the key. Other keys return false and pass on.
     */
    override fun onResume() {
        super.onResume()
        view!!.isFocusableInTouchMode = true
        view!!.requestFocus()
        view!!.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_UP) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        val i = Intent(activity, Home::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(i)
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_favourite_location, container, false)
        pref_Master = Pref_Master(activity!!)

        fav_list  = v.findViewById<View>(R.id.fav_list) as RecyclerView
        // The adapter holds the same array_fav instance, so items added later in adddata show up
        // after notifyDataSetChanged without a new adapter.
        fav_list_adapter = Favourite_locationAdapter(context!!,array_fav)
        fav_list!!.setHasFixedSize(true)
        fav_list!!.layoutManager =  LinearLayoutManager(context)
        fav_list!!.adapter =  fav_list_adapter


        adddata()
        return v
    }

    private fun adddata() {

        // The dialog is dismissed in both the success and error listeners once a reply arrives.
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Loading...")
        progressDialog.show()

        val stringRequest = object : StringRequest(Request.Method.POST, Config.bookInquiryList,
                Response.Listener<String> { response ->

                    Log.e("Response", response)

                    // The reply is expected as a JSON array. Element 0 is the status code, element
                    // 1 is a message, and element 2 is an optional array of locations.
                    val obj = JSONArray(response)
                    Log.e("Status",obj.get(0).toString())
                    progressDialog.dismiss()
                    // get returns the boxed value, so this matches only a numeric 200. A string
                    // "200" or any other code does nothing beyond closing the dialog.
                    if (obj.get(0) == 200) {

                        Log.e("JSONlength", obj.length().toString())
                        // Two elements or fewer means no location list; element 1 is then shown as
                        // a toast. For example, [200, "No data"] has length 2, so it shows "No
                        // data".
                        if (obj.length() > 2) {
                            val jsonArray = obj.getJSONArray(2)
                            for (i in 0 until jsonArray.length()) {

                                val json = jsonArray.getJSONObject(i)

                                val pickupPoint = json.getString("pickupPoint")
                                val pickupLat = json.getString("pickupLat")
                                val pickupLan = json.getString("pickupLan")

                                // Each entry must have pickupPoint, pickupLat and pickupLan; the
                                // coordinates are kept as strings.
                                val savedLocationModel = SavedLocationModel(pickupPoint, pickupLat, pickupLan)

                                array_fav.add(savedLocationModel)
                                fav_list_adapter!!.notifyDataSetChanged()
                            }
                        }else{
                            Toast.makeText(context,""+obj.get(1),Toast.LENGTH_LONG).show()
                        }

                    }
                },
                Response.ErrorListener { error ->
                    progressDialog.dismiss()
                    // Any network or HTTP error is reported with the same no-internet message.
                    Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
                    error.printStackTrace()
                }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                // The raw token from preferences is sent as the Authorization value, with no
                // prefix added.
                headers["Authorization"] = pref_Master!!.apitokentext.toString()
                Log.e("HEADERS", headers.toString())
                return headers
            }

            // The body is sent empty; the token header carries the request's context.
            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                Log.e("Params", params.toString())
                return params
            }
        }
        // If VolleySingleton.getInstance() is null, no request is queued and the dialog stays open.
        VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
    }
}
