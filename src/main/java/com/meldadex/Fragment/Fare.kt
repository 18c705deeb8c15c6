/*
 * Shows the driver a fare-confirmation screen for a trip: customer and car details fetched by a
 * POST, fare, distance and time figures read from Pref_Master, and a map with both trip ends and
 * the directions route between them. onCreateView binds the views, reads driversId from the
 * arguments, starts getUserCarDet, then does a single read of the driver's Firebase node. Only
 * when that read returns does it fill the fare texts and request the map. When the map is ready it
 * places both markers, frames them, registers a one-shot network location listener and calls
 * getMapRoute, which draws on the map it needs set first. The cancel button stops GPS_Service and
 * opens ReasonCancelTrip in a new task, while animateMarker, with LatLngInterpolator and
 * computeRotation, slides and turns a marker and calculateFare prices a distance from the stored
 * fare.
 */
package com.meldadex.Fragment

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import android.widget.Toast
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.maps.android.PolyUtil
import com.meldadex.Activity.Current_Trip
import com.meldadex.Activity.ReasonCancelTrip
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.Controller.DialogBox
import com.meldadex.Model.Customer
import com.meldadex.R
import com.meldadex.Service.GPS_Service
import com.meldadex.Util.Pref_Master

import de.hdodenhof.circleimageview.CircleImageView

import org.json.JSONArray
import org.json.JSONObject

class Fare : Fragment() {

    /**
     * Child map fragment, looked up only after the Firebase read returns, so it stays null until
     * then.
     */
    var mapp: SupportMapFragment? = null
    /**
     * Marker at the stored "from" coordinates, and mk2 below at the "to" coordinates; both use the
     * same pickup icon and together define the camera bounds.
     */
    var mk: Marker? = null
    var mk2: Marker? = null
    /**
     * Null until onMapReady runs; getMapRoute's response listener dereferences it, which is why
     * getMapRoute is only called from inside onMapReady.
     */
    var map: GoogleMap? = null
    var arrayList = ArrayList<Customer>()

    //location
    var locationListener: LocationListener? = null
    var locationManager: LocationManager? = null
    /**
     * Holds the first network fix; the listener unregisters itself on that fix, so this is set at
     * most once per registration.
     */
    var locations: Location? = null
    /**
     * (-0) is the integer 0, so this starts at 0.0f.
     */
    var bearing = (-0).toFloat()

    var cust_profile: CircleImageView? = null
    var txt_cus_name: TextView? = null
    var txt_reg_num: TextView? = null
    var txt_contact_num: TextView? = null

    var kms: TextView? = null
    var eta: TextView? = null
    var totalfare: TextView? = null
    var couponcodeapplied: TextView? = null
    var finalfare: TextView? = null

    var rr_cancel_ride: RelativeLayout? = null
    var current_Trip: Current_Trip? = null
    /**
     * Read from the "driversId" argument; it keys the Firebase lookup and is forwarded to
     * ReasonCancelTrip, so it must be present before onCreateView reaches the lookup.
     */
    var driversId: String? = null
    var pref_Master: Pref_Master? = null

    var myParentNode: String? = null
    var latlngOne: LatLng? = null
    var locationss: Location? = null

    /**
     * Computes a position between two points for a given animation fraction; animateMarker uses
     * the LinearFixed form.
     */
    private interface LatLngInterpolator {

        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

        class LinearFixed : LatLngInterpolator {

            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                // Example: a.longitude 170 and b.longitude -170 give a delta of -340, which
                // becomes 20, so at fraction 0.5 the longitude is 180 rather than 0.
                var lngDelta = b.longitude - a.longitude
                // take the shorter way across the 180th meridian
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                // The sum can pass 180 (170 + 15 = 185); the LatLng constructor wraps longitude
                // back into -180..180.
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }

    /**
     * Sets up the views and the cancel handler first, then fires the details request and the
     * Firebase read, so both callbacks find their views already bound.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_fare_confirm, container, false)

        // activity!! throws if the fragment is not attached.
        pref_Master = Pref_Master(activity!!)

        txt_cus_name = v.findViewById<View>(R.id.txt_cus_name) as TextView
        txt_reg_num = v.findViewById<View>(R.id.txt_reg_num) as TextView
        txt_contact_num = v.findViewById<View>(R.id.txt_cus_number) as TextView
        // The mask is set before getUserCarDet sets the text, so the mobile number becomes a
        // tappable phone link when it arrives.
        txt_contact_num!!.autoLinkMask = Linkify.PHONE_NUMBERS
        cust_profile = v.findViewById<View>(R.id.cust_profile) as CircleImageView
        kms = v.findViewById<View>(R.id.kms) as TextView
        eta = v.findViewById<View>(R.id.eta) as TextView
        totalfare = v.findViewById<View>(R.id.totalfare) as TextView
        finalfare = v.findViewById<View>(R.id.finalfare) as TextView
        couponcodeapplied = v.findViewById<View>(R.id.couponcodeapplied) as TextView
        rr_cancel_ride = v.findViewById<View>(R.id.rr_cancel_ride) as RelativeLayout

        current_Trip = Current_Trip()

        // With no arguments driversId stays null and the Firebase child lookup below throws.
        if (arguments != null) {
            val extras = arguments
            if (extras != null) {
                driversId = extras.getString("driversId")
            }
        }

        //Cancel
        rr_cancel_ride!!.setOnClickListener {
            val intent = Intent(activity, ReasonCancelTrip::class.java)
            intent.putExtra("driversId", driversId)
            val serviceIntent = Intent(activity, GPS_Service::class.java)

            // Both branches stop GPS_Service with an explicit intent for that class; the O and
            // later branch builds it through getServiceIntent, which also logs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                activity!!.stopService(getServiceIntent(activity!!))

            }else{

                activity!!.stopService(serviceIntent)


            }
            // Clearing the task means Back from ReasonCancelTrip does not return to this trip
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        }

        // Runs independently of the Firebase read below; the two replies can arrive in either
        // order.
        getUserCarDet()

        // The read at Config.dbname/driverDetail/driversId is not inspected; its arrival only
        // triggers the fare texts and map setup.
        val rootRef = FirebaseDatabase.getInstance().getReference(Config.dbname).child("driverDetail")
        rootRef.child(driversId!!).addListenerForSingleValueEvent(object : ValueEventListener {

            @SuppressLint("MissingPermission")
            override fun onDataChange(snapshot: DataSnapshot) {

                // All figures come from values stored earlier in Pref_Master; total and final fare
                // both show faretext prefixed with Config.currency.
                kms!!.text = pref_Master!!.distancetext + " Kms"
                eta!!.text = pref_Master!!.timetext
                totalfare!!.text = Config.currency + pref_Master!!.faretext
                couponcodeapplied!!.text = pref_Master!!.coupontext
                finalfare!!.text = Config.currency + pref_Master!!.faretext

                // The layout must hold a SupportMapFragment under R.id.mapp, or this cast throws.
                mapp = childFragmentManager.findFragmentById(R.id.mapp) as SupportMapFragment
                mapp!!.getMapAsync(object : OnMapReadyCallback {
                    override fun onMapReady(googleMap: GoogleMap?) {
                        map = googleMap
                        // Stored coordinates are strings: a missing one throws
                        // NullPointerException and a non-numeric one NumberFormatException.
                        mk = map!!.addMarker(MarkerOptions().position(LatLng(pref_Master!!.fromLocationLatLoc!!.toDouble(), pref_Master!!.fromLocationLngLoc!!.toDouble())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))
                        mk2 = map!!.addMarker(MarkerOptions().position(LatLng(pref_Master!!.toLocationLatLoc!!.toDouble(), pref_Master!!.toLocationLngLoc!!.toDouble())).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))
                        val builder = LatLngBounds.Builder()
                        builder.include(mk!!.position)
                        builder.include(mk2!!.position)
                        // Frames both markers with 50 px padding.
                        val cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 50)
                        // A bounds update needs the map to have been laid out, so the camera move
                        // waits for the map-loaded callback.
                        map!!.setOnMapLoadedCallback { map!!.animateCamera(cu) }

                        //location
                        locationListener = object : LocationListener {
                            override fun onLocationChanged(location: Location?) {
                                // Unregistering on the first fix makes this a one-shot request;
                                // only the latest onDestroyView cleanup covers a fix that never
                                // arrives.
                                locationManager!!.removeUpdates(locationListener)
                                locations = location
                            }

                            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

                            }

                            override fun onProviderEnabled(provider: String?) {

                            }

                            override fun onProviderDisabled(provider: String?) {

                            }
                        }

                        locationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        // Zero minimum time and distance accept the first network fix; permission
                        // is not checked here, so without it this call throws a SecurityException.
                        locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener)


                        getMapRoute()


                    }
                })

            }

            // On a failed or cancelled read the fare texts and map are never filled.
            override fun onCancelled(databaseError: DatabaseError) {

            }
        })



        return v
    }

    // A network fix that has not come yet would keep this screen's listener registered.
    override fun onDestroyView() {
        locationListener?.let { locationManager?.removeUpdates(it) }
        super.onDestroyView()
    }

    /**
     * Builds a Directions request from the stored from/to coordinates, decodes each step's encoded
     * polyline and draws one polyline per step. The try covers only building and queueing;
     * exceptions thrown later inside the response listener are not caught by it.
     */
    fun getMapRoute() {

        try {

            // One decoded point list per step of the first leg.
            val pointss = ArrayList<List<LatLng>>()
            val origin = LatLng(pref_Master!!.fromLocationLatLoc!!.toDouble(), pref_Master!!.fromLocationLngLoc!!.toDouble())
            val dest = LatLng(pref_Master!!.toLocationLatLoc!!.toDouble(), pref_Master!!.toLocationLngLoc!!.toDouble())

            // Getting URL to the Google Directions API
            val url = getMapsApiDirectionsUrl(origin, dest)
            Log.e("Location", "RouteURL-" + url)
            val request = StringRequest(Request.Method.GET, url, Response.Listener { response ->


                val objects = JSONObject(response)
                // Only the first route and its first leg are drawn. A reply without routes draws
                // nothing.
                val routes = objects.getJSONArray("routes")
                val route = routes.optJSONObject(0) ?: return@Listener
                val legs = route.getJSONArray("legs")
                // A route whose legs array is empty throws here inside the listener.
                val leg = legs.getJSONObject(0)
                val steps = leg.getJSONArray("steps")

                for (i in 0 until steps.length()) {
                    val polyline = steps.getJSONObject(i).getJSONObject("polyline")
                    val points = polyline.getString("points")
                    // Decodes the step's encoded polyline string into its list of LatLng points.
                    val singlePoly = PolyUtil.decode(points)
                    pointss.add(singlePoly)
                }
                // Each step becomes its own polyline in R.color.drawer2; context!! throws if the
                // fragment was detached before the reply.
                for (i in 0 until pointss.size) {
                    map!!.addPolyline(PolylineOptions()
                            .addAll(pointss[i])
                            .color(ContextCompat.getColor(context!!, R.color.drawer2))

                    )
                }
            }, Response.ErrorListener {  })
            VolleySingleton.getInstance()?.addToRequestQueue(request)

        } catch (e: Exception) {

        }
    }

    /**
     * Example: origin (1.5, 2.5) and dest (3.0, 4.0) give Config.maps_api_url +
     * "directions/json?origin=1.5,2.5&destination=3.0,4.0&sensor=false&key=" followed by the key
     * string.
     */
    private fun getMapsApiDirectionsUrl(origin: LatLng, dest: LatLng): String {
        Log.e("the direction uri", "::")
        val str_origin = "origin=" + origin.latitude + "," + origin.longitude
        val str_dest = "destination=" + dest.latitude + "," + dest.longitude
        val sensor = "sensor=false"
        // The leading "&" is part of this piece, so the parameters template below joins sensor and
        // key without a separator.
        val key = "&key=" + context!!.applicationContext.getString(R.string.google_maps_api_key)

        // Building the parameters to the web service
        val parameters = "$str_origin&$str_dest&$sensor$key"

        // Output format
        val output = "json"

        // Building the url to the web service
        return Config.maps_api_url + "directions/$output?$parameters"
    }

    /**
     * Explicit intent for GPS_Service, used by the cancel handler on Android O and later.
     */
    private fun getServiceIntent(c: Context): Intent {
        Log.e("start command", "::")
        return Intent(c, GPS_Service::class.java)
    }

    /**
     * Moves the marker over 1 second at constant speed. bearing must be non-null: otherwise each
     * update throws after the position is set, and the catch skips the rotation and flat settings.
     */
    fun animateMarker(destination: Location, marker: Marker?, bearing: Float?) {
        // A null marker is ignored and nothing animates.
        if (marker != null) {
            val startPosition = marker.position
            val endPosition = LatLng(destination.latitude, destination.longitude)

            // Start position and rotation are captured once, so every frame interpolates from
            // where the marker was when the animation began.
            val startRotation = marker.rotation
            val latLngInterpolator = LatLngInterpolator.LinearFixed()

            // Fraction runs from 0 to 1, and with the linear interpolator it grows in proportion
            // to elapsed time.
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            valueAnimator.duration = 1000 // duration 1 second
            valueAnimator.interpolator = LinearInterpolator()
            valueAnimator.addUpdateListener { animation ->
                try {
                    val v = animation.animatedFraction
                    val newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition)
                    marker.position = newPosition
                    marker.rotation = computeRotation(v, startRotation, bearing!!)
                    marker.isFlat = true
                } catch (ex: Exception) {

                }
            }
            valueAnimator.start()
        }
    }


    /**
     * Turns from start toward end by the shorter arc. Example: start 350 and end 10 give -340,
     * then 20, which is at most 180, so clockwise; at fraction 0.5 the result is 360, returned as
     * 0. Start 10 and end 350 give 340, over 180, so -20 anticlockwise. Kotlin's % keeps the sign
     * of the dividend, so the +360 steps keep results in 0..360 only while the inputs lie within
     * 0..360.
     */
    private fun computeRotation(fraction: Float, start: Float, end: Float): Float {
        val normalizeEnd = end - start // rotate start to 0
        val normalizedEndAbs = (normalizeEnd + 360) % 360

        val direction = (if (normalizedEndAbs > 180) -1 else 1).toFloat() // -1 = anticlockwise, 1 = clockwise
        val rotation: Float
        if (direction > 0) {
            rotation = normalizedEndAbs
        } else {
            rotation = normalizedEndAbs - 360
        }

        val result = fraction * rotation + start
        return (result + 360) % 360
    }

    /**
     * POSTs the stored driverId to Config.carData and expects a JSON array of code, message and a
     * data object; a progress dialog stays up until either the reply or an error arrives.
     */
    private fun getUserCarDet() {
        try {
            val pDialog = ProgressDialog(context)
            pDialog.setMessage("Loading..")
            pDialog.show()
            val stringRequest = object : StringRequest(Request.Method.POST, Config.carData, Response.Listener { response ->
                pDialog.dismiss()
                Log.e("Response", response)

                // Parsing and reading code and message come before the inner try, so only failures
                // while filling the views are swallowed there.
                val jsonArray = JSONArray(response)
                val code = jsonArray.getInt(0)
                val message = jsonArray.getString(1)
                try {
                    // Code 200 fills name, registration, mobile and photo from the data object;
                    // any other code shows the reply's message through DialogBox.setNoData.
                    if (code == 200) {
                        val data = jsonArray.getJSONObject(2)

                        txt_cus_name!!.setText(data.getString("fname"))
                        txt_reg_num!!.setText(data.getString("registerNumber"))
                        txt_contact_num!!.setText(data.getString("mobile"))

                        // Loads the image URL into the circular view, with the personal drawable
                        // shown while loading and on failure.
                        Glide.with(context!!)
                                .setDefaultRequestOptions(
                                        RequestOptions()
                                                .placeholder(R.drawable.personal)
                                                .error(R.drawable.personal)
                                )
                                .load(data.getString("userImageName"))
                                .into(cust_profile!!)

                    } else {
                        DialogBox.setNoData(context!!, message)
                    }


                } catch (e: Exception) {

                }
            }, Response.ErrorListener { error ->
                pDialog.dismiss()
                // Every Volley error, whatever its cause, shows the no_internet text.
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_LONG).show()
                error.printStackTrace()
            }) {
                // Sent as a form body; driverIdtext!! throws if no driver id is stored.
                override fun getParams(): Map<String, String> {
                    val params = JSONObject()
                    val paramss = HashMap<String, String>()
                    paramss["driverId"] = pref_Master!!.driverIdtext!!
                    Log.e("Params", paramss.toString())
                    return paramss
                }

                override fun getHeaders(): Map<String, String> {
                    val header = HashMap<String, String>()
                    header["Content-Type"] = "application/x-www-form-urlencoded"
                    Log.e("header", header.toString())
                    return header
                }
            }
            VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)

        } catch (e: Exception) {

        }
    }

    /**
     * The fare for distance units past Config.miles, at the rate of the stored base fare, which
     * covers the first Config.miles: a base of 10.00 over 5.0 prices 2 extra units at 4.0. Works on
     * an unattached Fare, so it reads the stored fare through the application.
     */
    fun calculateFare(distance: Long): Double {
        // Reads the stored fare on each call; a missing value throws NullPointerException and a
        // non-numeric one NumberFormatException.
        val base = Pref_Master(VolleySingleton.getInstance()!!).faretext!!.toDouble()
        return distance * base / Config.miles
    }
}
