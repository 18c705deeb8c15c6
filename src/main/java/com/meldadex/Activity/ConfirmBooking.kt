/*
 * Runs the ride-confirmation screen. It shows the base fare, then waits for one location fix to
 * fill in the pickup address, and when the trip is longer than Config.miles it adds a Fare charge
 * for the extra distance. The same fix starts Driver, which clears the map, waits for the GeoFire
 * search to set latlngOne, then watches up to ten driverTable entries for the chosen service and
 * queues a Distance Matrix request for each matching driver. Booking goes through adddata, whose
 * reply supplies the lead and order ids that sendNotificationConfirm sends on together with the
 * parallel dtoken and driverID lists. pref_Master carries the fare, coupon, pickup and destination
 * coordinates and booking ids between these steps; getMapRoute draws the route between the stored
 * points, live follows one driver with animateMarker, and onDestroy detaches the database, GeoFire
 * and location listeners.
 */
package com.meldadex.Activity

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.LocationCallback
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.maps.android.PolyUtil
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.Controller.DialogBox
import com.meldadex.Fragment.Fare
import com.meldadex.Model.Customer
import com.meldadex.R
import com.meldadex.Service.GPS_Service
import com.meldadex.Util.Pref_Master

import java.io.IOException
import java.text.DecimalFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implementing LiveTracking makes map, latlngOne, locations, locationss, arrayList, bearing,
 * liveQuery, myParentNode and animateMarker members that helper callbacks receiving this activity,
 * such as DriverMapReadyCallback and LiveMapReadyCallback, can read and write.
 */
class ConfirmBooking : AppCompatActivity(), LiveTracking
{
    // Assigned in onCreate and read by nearly every handler for the fare, coupon, coordinates and
    // booking ids; the !! uses throughout assume onCreate has already run.
    var pref_Master: Pref_Master? = null
    var gettotaltext:TextView? = null
    // Null until a map callback assigns it; getMapRoute draws on it with map!!, so a route reply
    // must not arrive before that assignment.
    override var map: GoogleMap? = null
    var mapFragment: SupportMapFragment? = null
    var submitlogin: TextView? = null
    var paymenttype:RelativeLayout? = null
    var key: String? = null
    // Marker of the driver followed by live; once it exists, live clears the whole map before
    // replacing it.
    var mk:Marker? = null
    var mk2:Marker? = null
    // A found driver's position; Driver uses it as the destination of every Distance Matrix
    // request, so it must be set before that request is built.
    override var latlngOne:LatLng? = null
    var serviceid:String? = null
    var subserviceid:String? = null
    // Trip distance taken from the intent as a string; the first location fix may replace it with
    // only the part beyond Config.miles, and adddata stores whatever it holds at that moment.
    var distance:String? = null
    var subservicename:String? = null
    var servicename:String? = null
    var chooselocationaddress:TextView? = null
    var chooselocationaddress2:TextView? = null
    var locationManager: LocationManager? = null
    // Last known network fix, read when the map is ready; stays null when neither provider is
    // enabled or no fix is cached.
    override var locations: Location? = null
    var notify_bar: ImageView? = null
    var applybtn: TextView? = null
    var applytext: EditText? = null
    // The first fix delivered to the location listener; the geocoding and fare steps read their
    // coordinates from it.
    override var locationss: Location? = null
    // One-shot listener: it unregisters itself on its first fix, and onDestroy removes it again in
    // case no fix ever came.
    var locationListener: LocationListener? = null
    var progressDialog: ProgressDialog? = null
    // Shared through LiveTracking; Driver builds its own local list for each snapshot and does not
    // add to this one.
    override var arrayList:ArrayList<Customer> = ArrayList()
    // dtoken and driverID are read as parallel lists in adddata, where entry i of each forms one
    // driver object; onCreate empties both.
    var dtoken:ArrayList<String>? = ArrayList()
    val city_Id:ArrayList<String>? = ArrayList()
    var driverID:ArrayList<String>? = ArrayList()
    override var bearing: Float = 0f
    // Copied into pref_Master and the payment label by onActivityResult after a successful 9999
    // result.
    var paymentTypeCode:String? = ""
    var paymentTypeLabel:String? = ""
    var vOrder_number: String? = ""
    var imagevozi: ImageView? = null
    // Field initialised from this instance; onCreate also declares a local with the same value,
    // which its listeners capture.
    var context: Context = this@ConfirmBooking
    // Set back to 0 after a successful address lookup and whenever the booking request fails.
    var countBooking: Int? = 0
    var paymenttypetext: TextView? = null
    var geoQuery: GeoQuery? = null
    // The driver-table query and its listener, released with the screen.
    var driverTable: Query? = null
    var driverTableListener: ValueEventListener? = null
    override var liveQuery: GeoQuery? = null
    var geoLocation: GeoLocation? = null
    override var myParentNode: String? = null
    var logoselect: ImageView? = null
    // Two decimals with grouping: 1234.5 formats as "1,234.50"; the fare code strips the commas
    // afterwards.
    var decimalFormat: DecimalFormat? = DecimalFormat("#,##0.00")

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_booking)

        var context:Context = this@ConfirmBooking
        pref_Master = Pref_Master(context)
        var intent: Intent = getIntent()
        // serviceid and subserviceid are later dereferenced with !! in the location listener,
        // outside any try, so the launching intent must supply both.
        serviceid = intent.getStringExtra("serviceid")
        subserviceid = intent.getStringExtra("subserviceid")
        distance = intent.getStringExtra("distance")
        subservicename = intent.getStringExtra("subservicename")
        servicename = intent.getStringExtra("servicename")
        submitlogin = findViewById(R.id.submitlogin) as TextView?
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        gettotaltext = findViewById(R.id.gettotaltext) as TextView
        chooselocationaddress = findViewById(R.id.chooselocationaddress) as TextView?
        chooselocationaddress2 = findViewById(R.id.chooselocationaddress22) as TextView?
        gettotaltext!!.setText(Config.currency + pref_Master!!.faretext)
        applybtn = findViewById(R.id.applybtn) as TextView?
        notify_bar = findViewById(R.id.notify_bar) as ImageView?
        applytext = findViewById(R.id.applytext) as EditText?
        paymenttype = findViewById(R.id.paymenttype) as RelativeLayout?
        logoselect = findViewById(R.id.logoselect) as ImageView?
        paymenttypetext = findViewById(R.id.paymenttypetext) as TextView?
        progressDialog = ProgressDialog(context)
        // DriverMapReadyCallback closes this dialog once a nearby driver's details arrive.
        progressDialog!!.setMessage("Searching For Near By Drivers...")
        progressDialog!!.show()
        imagevozi = findViewById(R.id.imagevozi) as ImageView?
        pref_Master!!.coupontext = ""

        //back
        notify_bar!!.setOnClickListener{
            finish()
        }

        //applycoupon
        applybtn!!.setOnClickListener{
            // A blank or whitespace-only code gets a field error and no request is sent.
            if(applytext!!.text.toString().trim().isEmpty())
            {
                applytext!!.error = "Enter Code"
            } else{
                // Cleared before the request, so a rejected code leaves no coupon stored.
                pref_Master!!.coupontext=""
                applycoupon()
            }
        }
        // The driver lists start empty for this screen, so adddata never pairs tokens left over
        // from another booking.
        dtoken!!.clear()
        city_Id!!.clear()
        driverID!!.clear()


        //confirmation
        submitlogin!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?)
            {
                // While Config.OnLine is false, the tap books the ride through BookButtonListener.
                if(Config.OnLine)
                {
                    var intent1: Intent = Intent(context,ThermalPayment::class.java)
                    startActivity(intent1)
                } else {
                    BookButtonListener(this@ConfirmBooking).onClick(v)
                }

            }

        })

        //payment
        paymenttype!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?)
            {
                if(Config.OnLine)
                {
                    var intent1: Intent = Intent(context,Payment::class.java)
                    // Started with request code 100; onActivityResult acts only on 9999, so this
                    // result reaches only the superclass.
                    startActivityForResult(intent1,100)
                } else {
                    PaymentClickListener(this@ConfirmBooking).onClick(v)
                }
            }

        })


        // First map callback. It needs fine location access before it enables my-location and
        // starts GPS_Service; otherwise it asks with request 101, and onRequestPermissionsResult
        // recreates the screen once that is granted.
        mapFragment!!.getMapAsync(object:OnMapReadyCallback{
            override fun onMapReady(p0: GoogleMap?)
            {
                //API >= 23
                if (VERSION.SDK_INT >= VERSION_CODES.M && ActivityCompat.checkSelfPermission(
                        context, Manifest.permission.ACCESS_FINE_LOCATION
                    ) !== PackageManager.PERMISSION_GRANTED
                ) {
                    // Nothing else is set up in this branch; the screen continues only through
                    // recreate after the user grants access.
                    ActivityCompat.requestPermissions(
                        this@ConfirmBooking, arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ), 101
                    )

                } else {
                    // Access to the location has been granted to the app.
                    var intent: Intent = getServiceIntent(context)
                    // GPS_Service is started before the map's my-location layer is enabled, using
                    // the intent from getServiceIntent.
                    context.startService(intent)

                    // Stored on the LiveTracking property so helpers and getMapRoute draw on this
                    // same map instance.
                    map = p0
                    map?.isMyLocationEnabled = true
                    map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.map_style))
                    map?.uiSettings?.isMyLocationButtonEnabled = true


                    locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // Seeds locations from the cached network fix when either provider is enabled;
                    // with both off it keeps its previous value, null on a fresh screen.
                    if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locations = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    } else if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locations = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    }
                    // Only created here; it reacts to the first fix it receives and then detaches
                    // itself.
                    locationListener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            if (location != null) {

                                // Removing updates before anything else means later fixes start no
                                // second driver search or fare recalculation.
                                locationManager?.removeUpdates(locationListener)
                                locationss = location


                                // Starts the driver search from this fix; a missing extra makes
                                // the !! throw here, before the try below.
                                Driver(location,serviceid!!,subserviceid!!)

                                if(Config.OnLine)
                                {
                                    // Asks for coarse access under 123 when neither location
                                    // permission is held; onRequestPermissionsResult does nothing
                                    // for 123, and the code below runs either way.
                                    if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                                        ActivityCompat.requestPermissions(this@ConfirmBooking, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 123 )
                                    } else {

                                    }

                                    // Any exception below, such as a missing or non-numeric
                                    // distance or fare, is printed and leaves the address and
                                    // total as they were.
                                    try {


                                        //convert
                                        var lat = locationss!!.latitude
                                        var lng = locationss!!.longitude
                                        var currentLocation:LatLng = LatLng(lat,lng)


                                        var gcd: Geocoder = Geocoder(this@ConfirmBooking, Locale.getDefault())
                                        var addresses: List<Address>
                                        try {
                                            // At most one address is requested; an IOException
                                            // from the geocoder is printed and skips the
                                            // coordinates, address and fare update.
                                            addresses = gcd.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1)
                                            // With no address found, the pickup coordinates,
                                            // country code and total are all left unchanged.
                                            if (addresses.size > 0)
                                            {
                                                // Stored as strings; getMapRoute parses them back as
                                                // the route origin.
                                                pref_Master?.fromLocationLatLoc = currentLocation.latitude.toString()
                                                pref_Master?.fromLocationLngLoc = currentLocation.longitude.toString()

                                                chooselocationaddress?.text = addresses[0].getAddressLine(0)


                                                //countryCode
                                                Config.countryCode = addresses[0].countryCode

                                                // With Config.miles at 5.0, a distance of "4" or "5"
                                                // keeps the base fare.
                                                if(distance?.toDouble()!! <= Config.miles )
                                                {
                                                    //distance
                                                    gettotaltext?.setText(Config.currency + pref_Master?.faretext)
                                                } else{
                                                    // Otherwise only the part beyond the free distance
                                                    // is kept, as a whole number: "12" with Config.miles
                                                    // 5.9 gives 12 - 5 = "7". toInt needs an integer
                                                    // string, so "12.5" throws NumberFormatException
                                                    // into the outer catch.
                                                    distance = ""+((distance?.toInt())!! - (Config.miles.toInt()))

                                                    if(!distance.equals("0"))
                                                    {
                                                        // Math.round returns a Long: "7" gives 7, saved as
                                                        // the string "7".
                                                        var distanceround1 = Math.round(distance?.toDouble()!!)
                                                        pref_Master?.distancetext = distanceround1.toString()

                                                        var fareCalculator: Fare = Fare()
                                                        var distanceround = Math.round(distance?.toDouble()!!)
                                                        // Fare.calculateFare prices only the extra distance;
                                                        // its result is added to the base fare below.
                                                        var extraFare = fareCalculator.calculateFare(distanceround)

                                                        // A faretext of "1200" plus an extra fare of 34.5
                                                        // gives 1234.5; a null or non-numeric faretext
                                                        // throws into the outer catch.
                                                        var totalFare:Double = pref_Master?.faretext.toString().toDouble() + extraFare
                                                        var formattedTotal = decimalFormat?.format(totalFare)
                                                        // "1,234.50" becomes "1234.50", so the total shows
                                                        // without grouping commas.
                                                        var shownTotal = formattedTotal?.replace(",","")

                                                        gettotaltext?.setText(Config.currency + shownTotal)
                                                    } else{
                                                        // A zero remainder keeps the base fare.
                                                        gettotaltext?.setText(Config.currency + pref_Master?.faretext)

                                                    }
                                                }


                                                countBooking = 0
                                            }
                                        }
                                        catch (e: IOException)
                                        {
                                            e.printStackTrace()
                                        }

                                    }
                                    catch (e: java.lang.Exception)
                                    {
                                        e.printStackTrace()

                                    }
                                }
                                else{
                                }


                            }
                        }

                        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?)
                        {
                        }

                        override fun onProviderEnabled(provider: String?)
                        {
                        }

                        override fun onProviderDisabled(provider: String?)
                        {
                        }
                    }
                }

                //API < 23
                if (VERSION.SDK_INT < VERSION_CODES.M )
                {
                    var intent: Intent = getServiceIntent(context)
                    context.startService(intent)

                    map = p0
                    map?.isMyLocationEnabled = true
                    map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                        context, R.raw.map_style))
                    map?.uiSettings?.isMyLocationButtonEnabled = true


                    locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locations = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    } else if (locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        locations = locationManager!!.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                    }
                    locationListener = object : LocationListener {
                        override fun onLocationChanged(location: Location)
                        {
                            if (location != null) {

                                locationManager?.removeUpdates(locationListener)
                                locationss = location

                                // Unlike the listener above, this one also closes the
                                // driver-search dialog on its first fix.
                                progressDialog?.dismiss()


                                Driver(location,serviceid!!,subserviceid!!)

                            if(Config.OnLine)
                            {

                                if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED )
                                {
                                    ActivityCompat.requestPermissions(this@ConfirmBooking, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 123 )

                                } else {

                                }

                                try {

                                    //convert
                                    var lat = locationss!!.latitude
                                    var lng = locationss!!.longitude
                                    var currentLocation:LatLng = LatLng(lat,lng)


                                    var gcd: Geocoder = Geocoder(this@ConfirmBooking, Locale.getDefault())
                                    var addresses: List<Address>
                                    try
                                    {
                                        addresses = gcd.getFromLocation(currentLocation.latitude, currentLocation.longitude, 1)

                                        if (addresses.size > 0)
                                        {
                                            pref_Master?.fromLocationLatLoc = currentLocation.latitude.toString()
                                            pref_Master?.fromLocationLngLoc = currentLocation.longitude.toString()

                                            chooselocationaddress?.text = addresses[0].getAddressLine(0)

                                            //countryCode
                                            Config.countryCode = addresses[0].countryCode

                                           if(distance?.toDouble()!! <= Config.miles )
                                           {
                                               //distance
                                               gettotaltext?.setText(Config.currency + pref_Master?.faretext)

                                           } else{


                                               distance = ""+((distance?.toInt())!! - (Config.miles.toInt()))


                                               if(!distance.equals("0"))
                                               {
                                                   var distanceround1 = Math.round(distance?.toDouble()!!)
                                                   pref_Master?.distancetext = distanceround1.toString()

                                                   var fareCalculator: Fare = Fare()
                                                   var distanceround = Math.round(distance?.toDouble()!!)
                                                   var extraFare = fareCalculator.calculateFare(distanceround)

                                                   var totalFare:Double = pref_Master?.faretext.toString().toDouble() + extraFare
                                                   var formattedTotal = decimalFormat?.format(totalFare)
                                                   var shownTotal = formattedTotal?.replace(",","")

                                                   gettotaltext?.setText(Config.currency + shownTotal)
                                               } else{
                                                   gettotaltext?.setText(Config.currency + pref_Master?.faretext)
                                               }

                                           }
                                           countBooking = 0
                                        }
                                    }
                                    catch (e: IOException)
                                    {
                                        e.printStackTrace()
                                    }

                                }
                                catch (e: java.lang.Exception)
                                {
                                    e.printStackTrace()

                                }


                            }
                            else{

                            }



                            }
                        }

                        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?)
                        {
                        }

                        override fun onProviderEnabled(provider: String?)
                        {
                        }

                        override fun onProviderDisabled(provider: String?)
                        {
                        }
                    }

                }

            }

        })
        // Markers, camera, location updates (which lead to Driver) and the route.
        mapFragment!!.getMapAsync(ConfirmBookingMapReadyCallback(this))

    }


    // Draws the road route from the stored pickup to the stored destination. It builds a
    // Directions URL, queues a DirectionsStringRequest, and on the reply decodes each step's
    // polyline into path and adds one polyline per step. Any exception while building the request,
    // such as a null or non-numeric stored coordinate, is swallowed and no request is sent.
    fun getMapRoute()
    {
        try{
            // One list per call, shared with the request object and the listener; it is filled
            // only when a reply arrives.
            lateinit var path: MutableList<List<LatLng>>
            path = ArrayList()

            // Reads the four coordinate strings from pref_Master; the pickup pair is written by
            // the location fix.
            var origin: LatLng = LatLng(pref_Master?.fromLocationLatLoc!!.toDouble(),pref_Master?.fromLocationLngLoc!!.toDouble())

            var destination: LatLng = LatLng(pref_Master?.toLocationLatLoc!!.toDouble(),pref_Master?.toLocationLngLoc!!.toDouble())
            var url:String = getMapsApiDirectionsUrl(origin,destination)

            // the API key is kept out of the log
            Log.e("Location","RouteURL-" + url.substringBefore("&key="))

            var volleyRequest = DirectionsStringRequest(this,url,path,Request.Method.GET,url,object :com.android.volley.Response.Listener<String>{
                override fun onResponse(response: String)
                {
                    var jsonResponse: JSONObject = JSONObject(response)
                    // Get routes
                    val routes = jsonResponse.getJSONArray("routes")
                    // Only the first route and its first leg are drawn; a reply without routes
                    // draws nothing.
                    val legs = (routes.optJSONObject(0) ?: return).getJSONArray("legs")
                    val steps = legs.getJSONObject(0).getJSONArray("steps")


                    val numSteps = steps.length()

                    // One decoded LatLng list per step, in step order, so drawing them one after
                    // another covers the whole first leg.
                    for (i in 0..numSteps-1) {
                        val step = steps.getJSONObject(i)
                        val polyline = step.getJSONObject("polyline")
                        val points = polyline.getString("points")
                        val decodedPath = PolyUtil.decode(points)
                        path.add(decodedPath)
                    }

                    for (i in 0 until path.size) {
                        // Each step gets its own polyline in the drawer2 colour; map must be set
                        // by the time the reply arrives.
                        map!!.addPolyline(PolylineOptions().addAll(path[i]).color(ContextCompat.getColor(context, R.color.drawer2)))
                    }

                }

            },DirectionsErrorListener)
            VolleySingleton.getInstance()?.addToRequestQueue(volleyRequest)


        }
        catch (e: Exception) {

        }


    }
    // Builds the Directions JSON URL: origin 1.5,2.5 and destination 3.5,4.5 give
    // Config.maps_api_url +
    // "directions/json?origin=1.5,2.5&destination=3.5,4.5&sensor=false&key=…". The key comes from
    // the google_maps_api_key resource and is placed last, so substringBefore("&key=") in
    // getMapRoute can drop it from the log.
    private fun getMapsApiDirectionsUrl(origin: LatLng, dest: LatLng): String
    {
        Log.e("the direction uri","::")
        // from & to address
        var strOrigin: String? = null
        strOrigin = "origin=" + origin.latitude + "," + origin.longitude
        var destination: String? = null
        destination = "destination=" + dest.latitude + "," + dest.longitude

        var params: String = "$strOrigin&$destination&" + "sensor=false"+"&"+"key="+context.applicationContext!!.getString(R.string.google_maps_api_key)
        return Config.maps_api_url + "directions/json?$params"
    }


    //apply coupon
    private fun applycoupon()
    {
        var progressDialog: ProgressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading...")
        progressDialog.show()

        var volleyRequest = ApplyCouponStringRequest(this,progressDialog,Request.Method.POST,Config.verifyCoupon,object :com.android.volley.Response.Listener<String>{
            override fun onResponse(response: String)
            {
                Log.e("Response", response)
                var volleyOutput: JSONArray = JSONArray(response)
                Log.e("Status", ""+volleyOutput.get(0))

                progressDialog.dismiss()

                // The status must be the JSON number 200; a string "200" does not equal the
                // Integer 200 and falls to the toast branch.
                if(volleyOutput.get(0).equals(200)) {

                    // getJSONObject throws if element 2 is missing or is not an object.
                    var volleyinnerOutput: JSONObject = volleyOutput.getJSONObject(2)

                       // This total uses a fixed "MYR " prefix, not Config.currency.
                       gettotaltext!!.text = "MYR " + volleyinnerOutput.getString("amount")

                       //fare text
                       pref_Master!!.faretext = volleyinnerOutput.getString("amount")

                       // The code is stored only after the server accepts it.
                       pref_Master!!.coupontext = applytext!!.text.toString()

                } else{
                    // On any other status the server's message at index 1 is shown and the fare
                    // stays as it was.
                    Toast.makeText(applicationContext, "" + volleyOutput.get(1),Toast.LENGTH_LONG).show()
                }

            }

        },ApplyCouponErrorListener(progressDialog))

        // The error listener only prints the failure, so a network failure leaves the loading dialog open.
        VolleySingleton.getInstance()?.addToRequestQueue(volleyRequest)


    }


    // Location granted on the map's request (101): the screen starts again with it.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 101 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) recreate()
    }

    // The driver queries, the live query and the location listener hold this screen; they go with it.
    override fun onDestroy()
    {
        driverTableListener?.let { driverTable?.removeEventListener(it) }
        geoQuery?.removeAllListeners()
        liveQuery?.removeAllListeners()
        locationListener?.let { locationManager?.removeUpdates(it) }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // 9999 with resultCode -1, Activity.RESULT_OK, is treated as a completed payment; data!!
        // requires a result intent. Any other code or result only reaches super.
        if (requestCode === 9999 && resultCode === -1) {
            Log.d("MOLPAY", "MOLPay result = " + data!!.getStringExtra("transactionResult"))

            // Stores whatever paymentTypeCode and paymentTypeLabel hold when the result arrives,
            // and hides the logo view.
            pref_Master!!.paymentTypetext = paymentTypeCode
            paymenttypetext!!.text = paymentTypeLabel
            logoselect!!.visibility  = View.GONE


        }

    }



    /**
     * The dialog is dismissed on the response, or by the error listener on a failure.
     */
    private fun sendNotification()
    {

        var progressDialog: ProgressDialog = ProgressDialog(this)
        progressDialog.setMessage("Finding Drivers...")
        progressDialog.show()

        // ConfirmBookingSendNotificationRequest posts to Config.sendNotification; both listeners
        // receive the dialog so either can close it.
        var volleyRequest = ConfirmBookingSendNotificationRequest(this,progressDialog,Request.Method.POST,Config.sendNotification,ConfirmBookingSendNotificationResponseListener(this,progressDialog),ConfirmBookingSendNotificationErrorListener(progressDialog))
        VolleySingleton.getInstance()?.addToRequestQueue(volleyRequest)

    }

    /**
     * As in sendNotification, the response or the error listener closes the dialog.
     */
    private fun sendNotificationConfirm(arrayrecord: String, leadId: String, orderId: String, uid: String)
    {

        var progressDialog: ProgressDialog = ProgressDialog(this)
        progressDialog.setMessage("Finding Drivers...")
        progressDialog.show()

        var volleyRequest = ConfirmBookingSendNotificationConfirmRequest(this,arrayrecord,leadId,orderId,uid,progressDialog,Request.Method.POST,Config.notificationConfirm,ConfirmBookingSendNotificationConfirmResponseListener(this,progressDialog),ConfirmBookingSendNotificationConfirmErrorListener(progressDialog))
        VolleySingleton.getInstance()?.addToRequestQueue(volleyRequest)

    }

    /**
     * Posts to Config.bookInquiry. A 200 response must have exactly three elements to be treated
     * as a booking. Otherwise the message at index 1 is shown in a dialog.
     */
    fun adddata(token: String?)
    {
        var progressDialog: ProgressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading...")
        progressDialog.show()

        // The token is passed as text, so a null token is sent as "null".
        var volleyRequest = AddDataStringRequest(this,token.toString(),progressDialog,Request.Method.POST,Config.bookInquiry,object :Response.Listener<String>{
            override fun onResponse(response: String)
            {

                Log.e("Response", response)
                var volleyOutput: JSONArray = JSONArray(response)
                Log.e("Status", ""+volleyOutput.get(0))


                progressDialog.dismiss()

                // Any status other than the number 200 only closes the dialog, with nothing shown.
                if(volleyOutput.get(0).equals(200)) {

                    if(volleyOutput.length() != 3)
                    {
                        Log.e("inside if data","::")
                        DialogBox.setNoData(this@ConfirmBooking,volleyOutput.getString(1))
                    } else
                    {
                        // Element 2 is an array; only its first object is read. getString throws
                        // if leadId or orderId is missing.
                        var volleyinnerOutput: JSONArray = volleyOutput.getJSONArray(2)


                        //jsonArray
                        var volleyinnerOutput1: JSONObject = volleyinnerOutput.getJSONObject(0)
                        var leadId: String = volleyinnerOutput1.getString("leadId")
                        var orderId: String = volleyinnerOutput1.getString("orderId")

                        // Kept in pref_Master so the lead and order ids outlive this screen.
                        pref_Master!!.leadIdtext = leadId
                        pref_Master!!.orderIdtext = orderId
                        // The booked distance, which the trip screen's Fare shows.
                        pref_Master!!.distancetext = distance


                        var dataArray: JSONArray = JSONArray()

                        // Walks driverID by index and reads dtoken at the same index, so dtoken
                        // must have at least as many entries as driverID. Each object also carries
                        // this screen's subserviceid. With no drivers, dataArray stays empty and
                        // the confirmation is still sent.
                        for (i in 0 until driverID!!.size)
                        {
                            var driverObject: JSONObject = JSONObject()
                            var dtoken1: String = dtoken!![i]
                            var driver_id: String = driverID!![i]

                            driverObject.put("deviceToken",dtoken1)
                            driverObject.put("driver_id",driver_id)
                            driverObject.put("subServiceId",subserviceid)
                            dataArray.put(driverObject)

                        }

                        var notificationData: JSONObject = JSONObject()
                        notificationData.put("dataArray",dataArray)

                        //notification
                        var data: JSONObject = JSONObject()
                        // Result:
                        // {"notificationData":{"dataArray":[{"deviceToken":…,"driver_id":…,"subServiceId":…}]}};
                        // it is passed on as a string.
                        data.put("notificationData",notificationData)

                        //notification
                        var datas: JSONObject = JSONObject()
                        datas.put("data",data.toString())
                        datas.put("leadId",leadId)
                        datas.put("orderId",orderId)
                        datas.put("userId",pref_Master!!.uid)


                        sendNotificationConfirm(data.toString(),leadId,orderId,pref_Master!!.uid.toString())

                    }

                }

            }
        // A booking that failed to reach the server may be tried again.
        },Response.ErrorListener { error -> countBooking = 0; AddDataErrorListener(progressDialog).onErrorResponse(error) })

        // The request is queued; the dialog stays open until the response or the error listener
        // closes it.
        VolleySingleton.getInstance()?.addToRequestQueue(volleyRequest)
    }

    /**
     * Starts the booking's GeoFire query; once it is ready, finds up to ten drivers whose serviceId
     * equals service, keeps those in Config.city_Id, and requests a distance for each.
     * addValueEventListener keeps firing on every change to that data until onDestroy removes it,
     * so each update rebuilds the list and sends the requests again.
     */
    fun Driver(location: Location, service: String, subservice: String)
    {
        if(mapFragment!=null)
        {
            mapFragment?.getMapAsync(object:OnMapReadyCallback{
                override fun onMapReady(p0: GoogleMap?)
                {

                    try
                    {

                        // Removes every marker and polyline before the search redraws.
                        p0!!.clear()

                        // The booking's GeoFire query: car markers and each nearby driver's id and
                        // token. The driver-table lookup below starts once it is ready, when
                        // latlngOne holds a found driver's position.
                        mapFragment?.getMapAsync(DriverMapReadyCallback(this@ConfirmBooking, service, subservice, location) {
                        // At most the first ten driverTable entries whose serviceId equals
                        // service; the query is kept in driverTable so onDestroy can detach the
                        // listener.
                        driverTable = Config.mDatabase?.firebaseDatabase?.child("driverTable")?.orderByChild("serviceId")?.equalTo(service)?.limitToFirst(10)
                        driverTableListener = driverTable?.addValueEventListener(object:ValueEventListener{
                            override fun onDataChange(p1: DataSnapshot)
                            {

                                if(p1 != null)
                                {
                                    // A new list on every snapshot so drivers never pile up across
                                    // updates; the screen's arrayList keeps the found drivers' markers.
                                    val arrayList = ArrayList<Customer>()

                                    for (driverSnapshot in p1.children)
                                    {

                                        // getValue must map the snapshot to Customer; the !!
                                        // throws if it yields null.
                                        var customer:Customer = driverSnapshot.getValue(Customer::class.java)!!
                                        // A driver is kept only when its City_Id, as text, equals
                                        // Config.city_Id.
                                        if(Config.city_Id.equals(customer.City_Id.toString()))
                                        {
                                            arrayList.add(customer)
                                        }

                                    }

                                    for (i in 0 until arrayList.size)
                                    {
                                        var  customer:Customer =  arrayList[i]

                                        var token: String = customer.TokenId.toString()

                                        var driverid: String = customer.Driver_Id

                                        if(token != null)
                                        {

                                            if(location.latitude != null && location.longitude != null)
                                            {

                                                //distance_Request

                                                var sb: StringBuilder = StringBuilder()
                                                // Distance Matrix URL:
                                                // "…distancematrix/json?units=imperial&destinations=1.5,2.5&origins=3.5,4.5&key=…",
                                                // where the origin is this rider's fix and the
                                                // destination is latlngOne. Every driver in the loop
                                                // uses the same latlngOne. The key comes last so the
                                                // log can cut it off.
                                                sb.append(Config.maps_api_url + "distancematrix/json?")
                                                sb.append("units=imperial").append("&")

                                                sb.append("destinations=").append("" + latlngOne!!.latitude.toString() + "," + latlngOne!!.longitude.toString() + "&")
                                                sb.append("origins=").append("" + location?.latitude + "," + location?.longitude + "&")
                                                sb.append("key=").append(this@ConfirmBooking.applicationContext!!.getString(R.string.google_maps_api_key))

                                                // the API key is kept out of the log
                                                Log.e("Distance_req_url", "" + sb.toString().substringBefore("key="))
                                                Log.e("Distance","onPostExecute")


                                                //distance_Request
                                                var volleyRequest:GetDriverDataRequest = GetDriverDataRequest(this@ConfirmBooking,driverid!!,p0!!,customer,customer.positionList,sb.toString(),progressDialog,Request.Method.GET,sb.toString(),GetDriverDataResponse(this@ConfirmBooking,latlngOne!!.latitude,latlngOne!!.longitude,p0!!,customer.positionList!!),GetDriverDataErrorListener(this@ConfirmBooking,latlngOne!!.latitude,latlngOne!!.longitude,p0!!,customer.positionList!!))
                                                VolleySingleton.getInstance()?.addToRequestQueue(volleyRequest)




                                            }
                                        }

                                    }




                                }
                            }
                            override fun onCancelled(p0: DatabaseError?)
                            {
                            }

                        })
                        })

                    }
                    catch ( connectionexception:java.lang.Exception)
                    {
                        // Any exception while setting up the search, such as a null map at p0!!,
                        // opens NoInternet without a transition and closes this screen.
                        val intent1 = Intent(this@ConfirmBooking, NoInternet::class.java)
                        overridePendingTransition(0, 0)
                        startActivity(intent1)
                        finish()
                    }

                }

            })

        }

    }

    /**
     * Follows the driver named by Config.driverlivetrack, or does nothing when it is empty. The
     * listener stays attached, so each change to that driver redraws the marker. The found
     * drivers' markers follow their live positions through LiveMapReadyCallback.
     */
    fun live(service: String, subservice: String)
    {
        if(mapFragment!=null)
        {
            mapFragment?.getMapAsync(object:OnMapReadyCallback{
                override fun onMapReady(p0: GoogleMap?)
                {
                    try
                    {
                        // Config.driverlivetrack names the driverTable child to follow.
                        if(!Config.driverlivetrack.equals(""))
                        {
                            Config.mDatabase?.firebaseDatabase?.child("driverTable")?.child(Config.driverlivetrack)?.addValueEventListener(object:ValueEventListener{
                                override fun onDataChange(p1: DataSnapshot?)
                                {

                                    if(p1 != null)
                                    {
                                        if(p1.value != null)
                                        {
                                            //Live Tracking
                                            var customer:Customer = p1.getValue(Customer::class.java)!!
                                            // Only a driver whose booking_status is "None" is
                                            // drawn.
                                            if(customer.booking_status.equals("None"))
                                            {

                                                if(p0 != null)
                                                {

                                                    // Config.key becomes the driver's id, and GeoFire
                                                    // reads that key's stored location once for each
                                                    // snapshot.
                                                    Config.key = customer.Driver_Id.toString()
                                                    Config.mDatabase?.geoFire?.getLocation(Config.key, object : LocationCallback {
                                                        override fun onLocationResult(key: String, location: GeoLocation)
                                                        {
                                                            if (location != null)
                                                            {
                                                                var  latLng:LatLng = LatLng(location.latitude,location.longitude)
                                                                var  driverLocation:Location =  Location("Location")
                                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                                {
                                                                    driverLocation.setElapsedRealtimeNanos(p0?.cameraPosition!!.zoom.toLong())
                                                                }
                                                                driverLocation.latitude = location.latitude
                                                                driverLocation.longitude = location.longitude

                                                                // The bearing string sets the screen's bearing; a
                                                                // null or empty value keeps the previous bearing.
                                                                if(customer.bearing != null && !customer.bearing.equals(""))
                                                                {
                                                                    bearing = customer.bearing!!.toFloat()
                                                                }


                                                                // A marker is drawn only when DT is not empty.
                                                                if(!customer.DT.equals(""))
                                                                {
                                                                    var markerOptions:MarkerOptions = MarkerOptions()
                                                                    markerOptions.title("Driver")
                                                                    markerOptions.draggable(true)
                                                                    markerOptions.position(latLng)
                                                                    if(!p0.equals(""))
                                                                    {
                                                                        // Once a marker exists, the whole map, route and
                                                                        // other markers included, is cleared before the new
                                                                        // one is added; the first time nothing is cleared.
                                                                        if(mk != null)
                                                                        {
                                                                            p0.clear()
                                                                        }
                                                                        mk = p0.addMarker(markerOptions)
                                                                    } else{

                                                                    }
                                                                    mk?.rotation = bearing
                                                                    // The snippet holds the driver's id.
                                                                    mk?.snippet = customer.Driver_Id

                                                                    // Animates from the marker's current position and
                                                                    // rotation toward this location and bearing.
                                                                    animateMarker(driverLocation, mk, bearing)


                                                                }


                                                            }

                                                        }

                                                        override fun onCancelled(error: DatabaseError) {

                                                        }
                                                    })


                                                }

                                            }

                                        }

                                    }

                                }

                                override fun onCancelled(p0: DatabaseError?)
                                {
                                }

                            })
                        }


                    }

                    catch ( connectionexception:java.lang.Exception)
                    {
                      var intent1 = Intent(this@ConfirmBooking, NoInternet::class.java)
                      overridePendingTransition(0, 0)
                      startActivity(intent1)
                       finish()

                    }
                }

            })
            mapFragment?.getMapAsync(LiveMapReadyCallback(this, service, subservice))
        }
    }

    /**
     * Moves the marker to the destination over one second at a constant speed. A null marker is
     * ignored. Any exception in a frame, including a null bearing, is swallowed, and that frame is
     * skipped.
     */
    override fun animateMarker(
        destination: Location,
        marker: Marker?,
        bearing: Float?
    ) {
        if (marker != null) {
            val startPosition = marker.getPosition()
            val endPosition = LatLng(destination.getLatitude(), destination.getLongitude())

            // The turn starts from the marker's current rotation, not from north.
            val startRotation = marker.getRotation()
            val latLngInterpolator = LatLngInterpolator.LinearFixed()

            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            // The fraction runs from 0 to 1 over 1000 ms at an even rate.
            valueAnimator.setDuration(1000)
            valueAnimator.setInterpolator(LinearInterpolator())
            valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    try {
                        val v = valueAnimator.getAnimatedFraction()
                        val newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition)
                        marker.setPosition(newPosition)
                        marker.setRotation(computeRotation(v, startRotation, bearing!!))
                        // A flat marker lies against the map, so its rotation is measured from
                        // north rather than from the screen.
                        marker.setFlat(true)
                    } catch (ex: Exception) {
                    }
                }
            })
            valueAnimator.start()
        }
    }

    // Turns from start toward end the short way round and returns the angle at fraction, in the
    // range 0 to 360.
    private fun computeRotation(fraction: Float, start: Float, end: Float): Float {
        val normalizeEnd = end - start // rotate start to 0
        // Puts the difference into 0..360: end 10 with start 350 gives -340 + 360 = 20.
        val normalizedEndAbs = (normalizeEnd + 360) % 360

        // A turn of more than 180 clockwise is made anticlockwise instead.
        val direction = (if (normalizedEndAbs > 180) -1 else 1).toFloat() // -1 = anticlockwise, 1 = clockwise
        val rotation: Float
        if (direction > 0) {
            rotation = normalizedEndAbs
        } else {
            // Start 10, end 350: 340 becomes -20, a 20 degree anticlockwise turn.
            rotation = normalizedEndAbs - 360
        }

        // Start 350, end 10, fraction 0.5: 0.5 × 20 + 350 = 360, returned as 0. Start 10, end 350,
        // fraction 0.5: -10 + 10 = 0.
        val result = fraction * rotation + start
        return (result + 360) % 360
    }

    // Supplies the in-between positions animateMarker moves the marker through.
    private interface LatLngInterpolator {
        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

        class LinearFixed : LatLngInterpolator {

            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                // Linear in degrees: fraction 0.5 between latitudes 1.0 and 3.0 gives 2.0.
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    // From longitude 179 to -179 the delta of -358 becomes 2, so halfway is 180
                    // rather than 0.
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }

    // Both map setups pass this intent to startService.
    fun getServiceIntent(c: Context?): Intent {
        Log.e("start command","::")
        return Intent(c, GPS_Service::class.java)
    }

}
