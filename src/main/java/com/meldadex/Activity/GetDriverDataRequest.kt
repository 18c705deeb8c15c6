package com.meldadex.Activity

import android.app.ProgressDialog
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.meldadex.Model.Customer

/**
 * Distance-matrix request from the rider to a driver. Volley fetches requestUrl; the other values
 * are only held alongside it.
 */
internal class GetDriverDataRequest(
    private val booking: ConfirmBooking,
    private val driverId: String,
    private val map: GoogleMap,
    private val customer: Customer,
    private val positionList: ArrayList<LatLng>?,
    private val url: String,
    private val progressDialog: ProgressDialog?,
    method: Int, requestUrl: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) :
    StringRequest(method, requestUrl, listener, errorListener)
