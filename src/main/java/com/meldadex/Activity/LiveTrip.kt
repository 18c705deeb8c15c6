/*
 * Shows a trip live on a Google map: a pickup and a destination marker from stored preferences, a
 * driving route fetched from the Directions API, and a car marker that follows the driver's
 * position as Firebase reports it. onCreate waits for the map, places the two markers, fits the
 * camera to them, then starts live() and getMapRoute(), which both use the ready map. Each
 * Firebase update moves the car with animateMarker (LinearFixed for position, computeRotation for
 * heading), adds the distance travelled to olddistance, and appends the position to points before
 * redrawLine draws it. The listener is kept in driverListener so that onDestroy can detach it from
 * the same database node.
 */
package com.meldadex.Activity

import android.animation.ValueAnimator
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.maps.android.PolyUtil
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.R
import com.meldadex.Util.Pref_Master

import org.json.JSONObject

@Suppress("UNREACHABLE_CODE", "NAME_SHADOWING")
class LiveTrip : AppCompatActivity() { var context: Context = this
    var driver_mobile_num: String? = null
    internal var real_distance = ""
    var driversId: String? = null
    internal var value: String? = null
    var pref_Master: Pref_Master? = null
    var line: Polyline? = null
    var mapFragment: SupportMapFragment? = null
    /**
     * The car marker, created on the first driver update and then only moved by animateMarker.
     */
    var mk: Marker? = null
    /**
     * Previous driver fix; each later update measures the distance from it to the new fix.
     */
    internal var oldlocation: Location? = null
    internal var newlocation: Location? = null
    /**
     * Distance travelled so far, in metres, summed by Location.distanceTo.
     */
    internal var olddistance: Float = 0.toFloat()
    /**
     * 0 until the first point has been drawn, then 1 so later updates add to the distance.
     */
    internal var startcalculate: Int = 0
    var bearing: Float? = null
    internal var drawline: Boolean? = false
    var latlngOne: LatLng? = null
    var locationss: Location? = null
    private var points: ArrayList<LatLng>? = null
    var map: GoogleMap? = null
    // The driver's detail listener, removed when the screen is destroyed.
    var driverListener: ValueEventListener? = null
    /**
     * 0 before the car marker exists and 1 after it has been added, so only one car marker is ever
     * created.
     */
    var markercount: Int = 0
    var imagevozi : ImageView? = null
    var sharelayout : RelativeLayout? = null
    var soslayout : RelativeLayout? = null
    private val REQUEST_ID_MULTIPLE_PERMISSIONS = 55

    /**
     * Builds the Directions request as "origin=lat,lng&destination=lat,lng&sensor=false" plus the
     * key from string resources, after Config.maps_api_url. For example, an origin of (12.5, 77.6)
     * becomes "origin=12.5,77.6".
     */
    private fun getMapsApiDirectionsUrl(origin: LatLng, dest: LatLng): String {
        Log.e("the direction uri", "::")
        val str_origin = "origin=" + origin.latitude + "," + origin.longitude
        val str_dest = "destination=" + dest.latitude + "," + dest.longitude
        val sensor = "sensor=false"
        val parameters = "$str_origin&$str_dest&$sensor"
        return Config.maps_api_url + "directions/json?$parameters" + "&key=" + context.applicationContext.getString(R.string.google_maps_api_key)
    }
    private interface LatLngInterpolator {

        fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng

        class LinearFixed : LatLngInterpolator {
            /**
             * Latitude moves in a straight line. Longitude moves the short way across the ±180
             * meridian: from 170 to -170 the delta -340 becomes 20, so at fraction 0.5 the result
             * is 180 rather than 0.
             */
            override fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_trip)

        pref_Master = Pref_Master(this)
        driversId = intent.getStringExtra("driversId")
        points = ArrayList()
        imagevozi = findViewById(R.id.imagevozi)
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()

        sharelayout =findViewById<RelativeLayout>(R.id.sharelayout)
        // Sends a store link as plain text through the system share chooser.
        sharelayout!!.setOnClickListener {
            val shareIntent = Intent()
            shareIntent.type = "text/plain"
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.com.meldadex")
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(shareIntent)
        }
        soslayout =findViewById<RelativeLayout>(R.id.soslayout)
        // Opens the dialer with the driver's number from the latest Firebase update. Before the
        // first update it is null, so the dialer gets "tel:null".
        soslayout!!.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${driver_mobile_num}")
            startActivity(intent)
            }

        mapFragment!!.getMapAsync { googleMap ->
            map = googleMap
            val pickup = map!!.addMarker(
                MarkerOptions()
                    .position(LatLng(pref_Master!!.fromLocationLatLoc!!.toDouble(), pref_Master!!.fromLocationLngLoc!!.toDouble()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup))
            )
            val dest = map!!.addMarker(
                MarkerOptions()
                    .position(LatLng(pref_Master!!.toLocationLatLoc!!.toDouble(), pref_Master!!.toLocationLngLoc!!.toDouble()))
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup))
            )
            val builder = LatLngBounds.Builder()
            builder.include(pickup!!.position)
            builder.include(dest!!.position)
            val bounds = builder.build()
            // The bounds include both markers, with 50 pixels of padding at the map edges.
            val cu = CameraUpdateFactory.newLatLngBounds(bounds, 50)
            // The bounds camera update needs the map's size, so it is run only once the map has
            // loaded.
            googleMap.setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback { googleMap.animateCamera(cu) })
            // Started from inside the ready callback because both methods dereference map with !!.
            live()
            getMapRoute()
        }
    }

    private fun getMapRoute() {
        try {
            val routePaths = ArrayList<List<LatLng>>()
            // The route runs between the same stored pickup and destination coordinates as the
            // markers.
            val mapApiUrl = getMapsApiDirectionsUrl(LatLng(pref_Master!!.fromLocationLatLoc!!.toDouble(), pref_Master!!.fromLocationLngLoc!!.toDouble()), LatLng(pref_Master!!.toLocationLatLoc!!.toDouble(), pref_Master!!.toLocationLngLoc!!.toDouble()))
            Log.e("Location", "RouteURL-$mapApiUrl")
            val stringRequest = object : StringRequest(Request.Method.GET, mapApiUrl, Response.Listener { response ->
                val result = JSONObject(response)
                val routes = result.getJSONArray("routes")
                // Only the first route and its first leg are drawn, none for a reply without
                // routes. Each step's encoded polyline is decoded and added as its own line.
                val legs = (routes.optJSONObject(0) ?: return@Listener).getJSONArray("legs")
                val steps = legs.getJSONObject(0).getJSONArray("steps")
                for (i in 0 until steps.length()) {
                    val encodedPoints = steps.getJSONObject(i).getJSONObject("polyline").getString("points")
                    routePaths.add(PolyUtil.decode(encodedPoints))
                }

                // Each step is drawn as its own polyline in the drawer2 colour rather than joined
                // into one line.
                for (i in 0 until routePaths.size) {
                    map!!.addPolyline(PolylineOptions().addAll(routePaths[i]).color(ContextCompat.getColor(context,R.color.drawer2)))
                }
            }, Response.ErrorListener { }) {
            }

            VolleySingleton.getInstance()?.addToRequestQueue(stringRequest)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Returns true when CALL_PHONE is already granted. Otherwise it asks for it with request code
     * 55 and returns false; the user's answer comes back to the activity's permission result
     * callback.
     */
    private fun checkAndRequestPermissions(): Boolean {
        val CALL = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
        val listPermissionsNeeded = ArrayList<String>()

        if (CALL != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CALL_PHONE)
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toTypedArray(), REQUEST_ID_MULTIPLE_PERMISSIONS)
            return false
        }

        return true
    }

    /**
     * Not calling super keeps the back key from finishing this activity.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        // Detaches the listener from the same driverDetail child that live() used, so driverIdtext
        // must still be set in preferences.
        driverListener?.let { FirebaseDatabase.getInstance().getReference(Config.dbname).child("driverDetail").child(pref_Master!!.driverIdtext!!).removeEventListener(it) }
        super.onDestroy()
    }

    fun live() {
        mapFragment!!.getMapAsync { googleMap ->
            val ref = FirebaseDatabase.getInstance().getReference(Config.dbname).child("driverDetail")
            // This listens on the driver id from pref_Master, not on driversId. It stays attached
            // until onDestroy, so it runs again on every change under that node.
            driverListener = ref.child(pref_Master!!.driverIdtext!!).addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    try {

                        // Stored for the SOS dial button; a missing mobile field becomes the text
                        // "null".
                        driver_mobile_num=(dataSnapshot.child("mobile").value.toString())
                        // Each value is turned into a string and parsed. A missing lat, lng or
                        // bearing throws, the catch below swallows it, and that update changes
                        // nothing.
                        val lat = ("" + dataSnapshot.child("lat").value!!).toDouble()
                        val lng = ("" + dataSnapshot.child("lng").value!!).toDouble()
                        bearing = (" " + dataSnapshot.child("bearing").value!!).toFloat()
                        drawline = true
                        locationss = Location("")
                        locationss!!.latitude = lat
                        locationss!!.longitude = lng
                        latlngOne = LatLng(lat, lng)
                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlngOne, 18f)
                        googleMap.animateCamera(cameraUpdate)
                        // The first update only places the car marker. Later updates go down the
                        // else branch and animate the existing marker.
                        if (markercount == 0) {
                            mk = googleMap.addMarker(MarkerOptions().position(LatLng(lat, lng)).icon(BitmapDescriptorFactory.fromResource(R.mipmap.car_pin)))
                            markercount = 1
                        } else if (markercount == 1) {
                            animateMarker(locationss!!, mk, bearing!!)
                            val cameraUpdatePlace = CameraUpdateFactory.newLatLngZoom(
                                LatLng(locationss!!.latitude, locationss!!.longitude),
                                18f
                            )
                            googleMap.animateCamera(cameraUpdatePlace)

                            // drawline was set to true a few lines above, so this branch runs on
                            // every update after the first.
                            if (drawline!!) {

                                // Trace: update 1 adds the marker. Update 2 sets oldlocation,
                                // resets the distance to 0, adds the first point and sets
                                // startcalculate to 1. From update 3 on, each fix adds its
                                // distance from the previous one.
                                if (startcalculate == 1) {

                                    newlocation = Location("")

                                    newlocation!!.latitude = locationss!!.latitude
                                    newlocation!!.longitude = locationss!!.longitude

                                    // Straight-line metres between consecutive fixes, not the
                                    // distance along roads.
                                    olddistance = olddistance + oldlocation!!.distanceTo(newlocation)

                                    // Metres to kilometres, cut to four characters at most. For
                                    // example 1234 m gives "1.234" and then "1.23"; 0 m gives "0.0".
                                    real_distance=(olddistance / 1000).toString()
                                    value=real_distance.take(4)

                                    val carCamera = CameraUpdateFactory.newLatLngZoom(
                                        LatLng(locationss!!.latitude, locationss!!.longitude),
                                        18f
                                    )
                                    map!!.animateCamera(carCamera)
                                    map!!.isBuildingsEnabled = true
                                    animateMarker(locationss!!, mk, bearing!!)
                                }


                                // oldlocation is replaced only after the distance is added, so the
                                // next update measures from this fix.
                                oldlocation = Location("")
                                oldlocation!!.latitude = locationss!!.latitude
                                oldlocation!!.longitude = locationss!!.longitude
                                if (startcalculate == 0) {
                                    val dummyLoc = Location("")
                                    dummyLoc.latitude = lat
                                    dummyLoc.longitude = lng
                                    // dummyLoc has the same coordinates as oldlocation, so this
                                    // sets olddistance to 0 at the start of drawing.
                                    olddistance = dummyLoc.distanceTo(oldlocation)

                                    val carCamera = CameraUpdateFactory.newLatLngZoom(
                                        LatLng(locationss!!.latitude, locationss!!.longitude),
                                        18f
                                    )
                                    map!!.animateCamera(carCamera)

                                }

                                val latLngs = LatLng(locationss!!.latitude, locationss!!.longitude)
                                Log.e("Location_p", "->" + latLngs.toString())
                                // points keeps every drawn fix for the whole trip, and redrawLine
                                // draws the full list again each time.
                                points!!.add(latLngs)
                                redrawLine()
                                startcalculate = 1
                            }

                        }
                    } catch (e: Exception) {

                    }

                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })
        }
    }

    /**
     * Over one second at a steady rate, moves the marker from where it is now to the destination
     * and turns it from its current rotation to the bearing. If the marker is null, nothing
     * happens.
     */
    fun animateMarker(destination: Location, marker: Marker?, bearing: Float) {
        if (marker != null) {

            val startPosition = marker.position
            val endPosition = LatLng(destination.latitude, destination.longitude)
            val startRotation = marker.rotation
            val latLngInterpolator = LatLngInterpolator.LinearFixed()

            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            valueAnimator.duration = 1000
            valueAnimator.interpolator = LinearInterpolator()
            valueAnimator.addUpdateListener { valueAnimator1 ->
                try {

                    val v = valueAnimator1.animatedFraction
                    val newPosition = latLngInterpolator.interpolate(v, startPosition, endPosition)
                    marker.position = newPosition
                    // isFlat keeps the marker lying flat on the map, so the rotation reads as a
                    // compass heading.
                    marker.rotation = computeRotation(v, startRotation, bearing)
                    marker.isFlat = true
                } catch (ex: Exception) {

                }

            }
            valueAnimator.start()
        }
    }

    /**
     * Each call adds a new 3-pixel blue geodesic polyline through all points, and line keeps only
     * the latest one.
     */
    fun redrawLine() {
        val options = PolylineOptions().width(3f).color(Color.BLUE).geodesic(true)
        for (i in points!!.indices) {
            val point = points!![i]
            options.add(point)
        }
        line = map!!.addPolyline(options)
    }

    /**
     * Turns the short way. For start 350 and end 10, the offset is (−340+360)%360 = 20, which is
     * not above 180, so rotation is +20. At fraction 0.5 the result is 360, which wraps to 0. For
     * start 10 and end 350, the offset is 340, so rotation is −20.
     */
    private fun computeRotation(fraction: Float, start: Float, end: Float): Float {
        val normalizeEnd = end - start
        val normalizedEndAbs = (normalizeEnd + 360) % 360

        val direction = (if (normalizedEndAbs > 180) -1 else 1).toFloat()
        val rotation: Float
        if (direction > 0) {
            rotation = normalizedEndAbs
        } else {
            rotation = normalizedEndAbs - 360
        }

        val result = fraction * rotation + start
        // Adding 360 before taking the remainder keeps a negative result, such as 10 − 20 = −10,
        // in the range 0 to 360 (here 350).
        return (result + 360) % 360
    }
}
