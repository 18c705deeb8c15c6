/*
 * Runs the home map screen where a rider sets a pickup and a drop-off and picks a service before
 * booking. Once the map is ready, the first location fix loads the service list into two
 * horizontal lists and shows the two place choosers. A choice made by reverse geocoding or by the
 * autocomplete screen updates the shared markers, `latLng`/`latLng2`, the flags and the addresses
 * saved in `Pref_Master`. The booking chain runs `CheckUserPreviousTripExit`, then `getRates`,
 * then `ConfirmBooking`. `CheckNewLogin` runs on create, on resume and on logo taps, and sends the
 * rider to Login when the server rejects the session. The nested drawer adapter switches panels,
 * swaps fragments and logs out.
 */
package com.meldadex.Activity

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.facebook.login.LoginManager
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.squareup.picasso.Picasso
import com.meldadex.Adapter.Transport_ServiceAdapter
import com.meldadex.Adapter.Transport_SubServiceAdapter
import com.meldadex.Application.VolleySingleton
import com.meldadex.Controller.Config
import com.meldadex.Controller.DialogBox
import com.meldadex.Fragment.Favourite_location
import com.meldadex.Fragment.Legal
import com.meldadex.Fragment.YourTrip
import com.meldadex.Interface.SubCategories
import com.meldadex.Model.Customer
import com.meldadex.Model.ServiceModel
import com.meldadex.Model.SubServiceModel
import com.meldadex.R
import com.meldadex.Util.Pref_Master

import java.io.IOException
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Also acts as the sub-service selection callback, since it is passed as `this` to the sub-service
 * adapter, and as the `LiveTracking` holder whose map, query, location and marker members it
 * overrides. The Play services connection callbacks are all empty; they exist only so the class
 * can be registered with the `GoogleApiClient` built in `onCreate`.
 */
class Home : AppCompatActivity(),SubCategories,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,LiveTracking{

    /**
     * The service adapter is built with the sub-service adapter and the shared sub-service list,
     * so the sub-service adapter must exist first.
     */
    var transport_ServiceAdapter :Transport_ServiceAdapter?=null
    var transport_SubServiceAdapter: Transport_SubServiceAdapter?=null

    /**
     * Horizontal lists of sub-services and services. `subservice` becomes visible only after
     * `adddata` has filled the service list.
     */
    var subservice:RecyclerView?=null
    var service:RecyclerView?=null

    /**
     * Shown in `onCreate` and handed to `getLastLocation` and `adddata`. `adddata` dismisses the
     * dialog it was given and then sets this field to null.
     */
    var progressDialog: ProgressDialog?=null
    var progressBar:ProgressBar?=null

    /**
     * A tap calls `CheckNewLogin` and restarts `Home` in a cleared task.
     */
    var imagevozi:ImageView?=null

    var notify_bar:ImageView?=null

    /**
     * Preference store that holds the chosen pickup and drop-off text and coordinates, the fare,
     * the user's name and image, and the API token.
     */
    var pref_Master: Pref_Master?=null

    /**
     * `chooseloationdialog` is the pickup chooser and `chooselocationdialog2` is the drop-off
     * chooser. Both are made visible when the first location fix arrives.
     */
    var chooseloationdialog:RelativeLayout?=null
    var chooselocationdialog2:RelativeLayout?=null
    var loginlayout2:RelativeLayout?=null
    var ridenowlayout:RelativeLayout?=null

    var carlayout:RelativeLayout?=null
    var locationlayout:RelativeLayout?=null
    var maplayout:RelativeLayout?=null
    var profilelayout:RelativeLayout?=null

    var recyclerviewlayout:LinearLayout?=null


    var profileimage:ImageView?=null

    var list:RecyclerView?=null
    var mDrawerLayout:DrawerLayout?=null
    var myLocationButton:Button?=null

    /**
     * Source of every `GoogleMap` in this class. `Driver` and `live` request the map again through
     * it with their own callbacks.
     */
    var mapFragment: SupportMapFragment?=null
     /**
      * These show the names of the pickup and drop-off places.
      */
     var chooselocationaddress: TextView?=null
     var chooselocationaddress2: TextView?=null

    var headertext:TextView?=null

    var submitlogin:TextView?=null

    var ridername:TextView?=null

    /**
     * Stored by `onSubselect` for the service and sub-service last picked.
     */
    var serviceIds:String?=null
    var subServiceIds:String?=null

    /**
     * Pickup coordinates in `latLng` and drop-off coordinates in `latLng2`. Both stay null until
     * chosen, and `onSubselect` redraws the markers only when both are set.
     */
    var latLng:LatLng?=null
    var latLng2:LatLng?=null
    /**
     * `map` and `markermap` are both assigned the same `GoogleMap` in `onMapReady`, so either one
     * clears or draws on the same map.
     */
    override var map: GoogleMap?=null
    var markermap: GoogleMap?=null
    /**
     * Name of the last place chosen, shared by the pickup and drop-off flows. Whichever flow ran
     * last leaves its value here.
     */
    var placename:String?=null
    /**
     * `marker` is the pickup marker and `marker2` is the drop-off marker. Each is removed before a
     * new one is added, so at most one of each is drawn.
     */
    var marker: Marker?=null
    var marker2: Marker?=null
    var mk: Marker?=null


    /**
     * Drawer icons and labels, matched by index, with seven entries each. The legal icon is reused
     * for the privacy row.
     */
    var array_icon: ArrayList<Int> = ArrayList()
    var array_menu: ArrayList<String> = ArrayList()
    /**
     * Request codes for the pickup and drop-off autocomplete screens. They must differ from each
     * other and from 1000, the code of the location settings dialog, because `onActivityResult`
     * tells the three apart by code alone.
     */
    private val PLACE_AUTOCOMPLETE_REQUEST_CODE = 100
    private val PLACE_AUTOCOMPLETE_REQUEST_CODE2 = 1010


    override var bearing: Float = 0.toFloat()

    var distances:String?="";

    /**
     * Optional `lat`, `lng` and `place` extras from the launching intent, read in `onMapReady` to
     * preset the pickup.
     */
    var lat:String?=null
    var lng:String?=null
    var places:String?=null

    /**
     * Fused provider used by `getLastLocation`. When it has no cached fix, `getNewLocation` falls
     * back to `LocationManager`.
     */
    var mFusedLocationClient: FusedLocationProviderClient?=null
    var location:Location?=null
    override var latlngOne:LatLng?=null
    override var arrayList:ArrayList<Customer> = ArrayList()
    var geoQuery: GeoQuery?=null
    override var liveQuery: GeoQuery?=null
    var geoLocation: GeoLocation?=null
    var key:String?=null
    override var myParentNode:String?=null
    /**
     * `serviceArrayList` is refilled by `adddata`. `subserviceArrayList` is the same list object
     * held by both adapters, so changes made through either adapter show in the other.
     */
    val leadData: ArrayList<String>? = ArrayList()
    val serviceArrayList: ArrayList<ServiceModel>? = ArrayList()
    val subserviceArrayList: ArrayList<SubServiceModel>? = ArrayList()

    /**
     * Built and connected only once per activity instance in `onCreate`, and disconnected in
     * `onDestroy`.
     */
    var googleApiClient: GoogleApiClient?=null

    /**
     * pickupChosen and dropChosen become 1 once the pickup and drop-off are chosen.
     * insertlocation becomes 1 after any manual pick.
     */
    var pickupChosen:Int?=0
    /**
     * Both are reset to 0 by `onSubselect`.
     */
    var dropChosen:Int?=0
    /**
     * While this is 0, each location fix also flies the camera to the device position at zoom 17.
     * Every manual pick or preset pickup sets it to 1.
     */
    var insertlocation:Int?=0

    /**
     * `SystemClock.elapsedRealtime` milliseconds of the last accepted tap on each chooser, used
     * for the one-second debounce.
     */
    var lastPickupTap:Long?=0
    var lastDropTap:Long?=0

    var payment:String?=null

    /**
     * Holds the activity itself. `CheckNewLogin` uses it to stop the GPS service and to start
     * Login.
     */
    var context: Context? = this

    /**
     * `locations` holds the latest device fix, set by `getLastLocation` or `getNewLocation`. It is
     * read with `!!` by `onSubselect`, the choosers and the location button, so those paths need a
     * fix first.
     */
    override var locations:Location?=null
    override var locationss:Location?=null

    /**
     * Created by `getNewLocation`. The listener unregisters itself on its first fix, and
     * `onDestroy` unregisters it again in case no fix ever came.
     */
    var locationListener: LocationListener? = null
    var locationManager: LocationManager? = null

    /**
     * Handles a service and sub-service pick. It wipes every map overlay and redraws both place
     * markers only when pickup and drop-off are both set, resets the chosen flags, and asks for
     * the driver map with the current fix. It then stores the ids and points the submit button at
     * a click handler carrying the ids and names. `locations!!` throws if no fix has arrived yet,
     * and in that case the ids are not stored.
     */
    override fun onSubselect(serviceId:String,subServiceId:String, servicename:String,subservicename:String) {
        Log.e("OnService Selected", "$servicename $subservicename")


        // `clear` also removes the pickup and drop-off markers, so they are re-added below.
        map!!.clear()

        if (latLng!=null&&latLng2!=null){

            marker = markermap!!.addMarker(MarkerOptions().position(latLng!!)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))

            marker2 = markermap!!.addMarker(MarkerOptions().position(latLng2!!)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))
        }

        // After this, a new pick must set each flag again.
        pickupChosen=0
        dropChosen=0
        Driver(locations!!,service = servicename,subservice = subservicename)
        serviceIds = serviceId
        subServiceIds = subServiceId



        submitlogin!!.setOnClickListener(RideNowClickListener(this@Home,serviceId,subServiceId,servicename,subservicename))
    }
    /**
     * Intent for `GPS_Service`. `CheckNewLogin` uses it on API 26 and above to stop that service.
     */
    internal fun getServiceIntent(c: Context): Intent {
        Log.e("start command","::")
        return Intent(c, com.meldadex.Service.GPS_Service::class.java)
    }
    /**
     * Requests the map again and hands it, together with the service names and the given fix, to
     * `HomeDriverMapReadyCallback`. It does nothing when `mapFragment` is null.
     */
    private fun Driver(location: Location, service: String, subservice: String) {
        if (mapFragment != null) {
            mapFragment!!.getMapAsync(
                    HomeDriverMapReadyCallback(this@Home, service, subservice, location)
            )
        }
    }
    /**
     * Same as `Driver` but with `LiveMapReadyCallback` and no location. It is internal so other
     * classes in the module can trigger it.
     */
    internal fun live(service:String, subservice:String){
        if (mapFragment != null) {
            mapFragment!!.getMapAsync(
                    LiveMapReadyCallback(this@Home, service, subservice)
            )
        }
    }


    /**
     * Maps an animation fraction in 0..1 to a point between `a` and `b`.
     */
    private interface LatLngInterpolator {
        fun interpolate(fraction:Float, a: LatLng, b: LatLng):LatLng

        /**
         * Latitude moves linearly, and longitude takes the shorter way around. For example, with
         * `a` at longitude 170 and `b` at -170, the delta -340 becomes 20, so fraction 0.5 gives
         * 180 instead of 0. A value past 180 is wrapped back into range by `LatLng`.
         */
        class LinearFixed : LatLngInterpolator {
            override fun interpolate(fraction:Float, a:LatLng, b:LatLng):LatLng {
                val lat = (b.latitude - a.latitude) * fraction + a.latitude
                var lngDelta = b.longitude - a.longitude
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360
                }
                val lng = lngDelta * fraction + a.longitude
                return LatLng(lat, lng)
            }
        }
    }
    /**
     * Slides the marker from where it is now to `destination` over one second, and turns it toward
     * `bearing` by the shortest arc. A null marker does nothing. An exception in a frame, such as
     * a null `bearing` after `setPosition` already ran, is caught, so only the remaining steps of
     * that frame are skipped.
     */
    override fun animateMarker(destination: Location,marker: Marker?, bearing: Float?) {
        if (marker != null) {
            val startPosition = marker.getPosition()
            val endPosition = LatLng(destination.latitude, destination.longitude)

            // Captured once so that every frame interpolates from the same starting angle, not
            // from the angle of the previous frame.
            val startRotation = marker!!.rotation
            val latLngInterpolator = LatLngInterpolator.LinearFixed()

            // `animatedFraction` goes from 0 to 1 over 1000 ms at a constant rate and drives both
            // the position and the rotation.
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            valueAnimator.duration = 1000
            valueAnimator.interpolator = LinearInterpolator()
            valueAnimator.addUpdateListener(object:ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(valueAnimator:ValueAnimator) {
                    try {
                        val v = valueAnimator.animatedFraction
                        val newPosition = latLngInterpolator.interpolate(v, startPosition!!, endPosition)
                        marker!!.setPosition(newPosition)
                        marker!!.rotation = computeRotation(v, startRotation, bearing!!)
                        // A flat marker rotates with the map surface, so `rotation` reads as a
                        // compass heading.
                        marker!!.isFlat = true
                    } catch (ex: Exception) {
                    }

                }
            })
            valueAnimator.start()
        }
    }
    /**
     * Returns the angle at `fraction` of the shortest turn from `start` to `end`, in 0..360. For
     * example, with start 350 and end 10, `normalizeEnd` is -340 and `normalizedEndAbs` is 20,
     * which is clockwise, so fraction 0.5 gives 360, wrapped to 0. With start 10 and end 350, the
     * turn is -20 and half of it gives 0. The +360 terms keep Kotlin's `%` off negative operands
     * when the inputs are within 0..360.
     */
    private fun computeRotation(fraction:Float, start:Float, end:Float):Float {
        val normalizeEnd = end - start// rotate start to 0
        val normalizedEndAbs = (normalizeEnd + 360) % 360

        val direction = (if (normalizedEndAbs > 180) -1 else 1).toFloat() // -1 = anticlockwise, 1 = clockwise
        val rotation:Float
        if (direction > 0) {
            rotation = normalizedEndAbs
        } else {
            rotation = normalizedEndAbs - 360
        }

        val result = fraction * rotation + start
        return (result + 360) % 360
    }
            /**
             * Called from `onMapReady`, so `map` is set. Location permission is assumed by
             * `SuppressLint` and not checked here. With a cached fix, it turns on the blue dot but
             * hides its built-in button in favour of `myLocationButton`, shows both choosers,
             * stores the fix and loads the services. The camera moves only if no pickup was set
             * yet. With no cached fix, it falls back to `getNewLocation` using the same dialog.
             */
            @SuppressLint("MissingPermission")
            fun getLastLocation(progressDialog: ProgressDialog) {
                mFusedLocationClient!!.getLastLocation()
                        .addOnSuccessListener(object:OnSuccessListener<Location> {
                            override fun onSuccess(location:Location?) {
                                if (location != null) {
                                    Log.e("Location",""+this@Home.location)
                                    map!!.setMyLocationEnabled(true)
                                    map!!.getUiSettings().setMyLocationButtonEnabled(false)
                                    myLocationButton!!.setVisibility(View.VISIBLE)
                                    chooseloationdialog!!.setVisibility(View.VISIBLE)
                                    chooselocationdialog2!!.setVisibility(View.VISIBLE)
                                                 locations = location
                                    adddata(progressDialog)
                                    if (insertlocation!=null&&insertlocation==0){
                                                 // Zoom 17 over 800 ms. Both callback methods do
                                                 // nothing.
                                                 val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                                         LatLng(locations!!.latitude, locations!!.longitude), 17f)
                                                 map!!.animateCamera(cameraUpdate,800,GetLastLocationCallback())
                                             }


                                } else {
                                    getNewLocation(progressDialog)

                                }
                            }
                        })
            }

    /**
     * One-shot fix from the network provider. `minTime` 0 and `minDistance` 0 ask for updates as
     * fast as possible, and the listener unregisters on the first callback. It then repeats the
     * steps of `getLastLocation`'s success branch with that fix. Updates are delivered on the
     * looper of the calling thread, here the main thread.
     */
    @SuppressLint("MissingPermission")
    fun getNewLocation(progressDialog: ProgressDialog) {


        locationListener = object:LocationListener{
            override fun onLocationChanged(location:Location?) {
                locationManager!!.removeUpdates(locationListener)
                Log.e("Location",""+location)
                map!!.setMyLocationEnabled(true)
                map!!.getUiSettings().setMyLocationButtonEnabled(false)
                myLocationButton!!.setVisibility(View.VISIBLE)
                chooseloationdialog!!.setVisibility(View.VISIBLE)
                chooselocationdialog2!!.setVisibility(View.VISIBLE)
                locations = location
                adddata(progressDialog)
                if (insertlocation!=null&&insertlocation==0){
                    val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                            LatLng(locations!!.latitude, locations!!.longitude), 17f)
                    map!!.animateCamera(cameraUpdate,800,NewLocationCallback())
                }

            }
            override fun onStatusChanged(provider:String?, status:Int, extras:Bundle?) {}

            override fun onProviderEnabled(provider:String?) {}

            override fun onProviderDisabled(provider:String?) {}
        }

        locationManager = this@Home.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager!!.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, locationListener as LocationListener)


    }


    /**
     * Swaps whatever is in `R.id.frame` for `fragment` without adding to the back stack. Only the
     * fragment argument is used.
     */
    fun replacefragment(string: String,fragment:Fragment) {
        val transcation = supportFragmentManager.beginTransaction()
        transcation.replace(R.id.frame,fragment)
        transcation.commit()
    }


    /**
     * Posts to `Config.getService` and expects a JSON array of `[status, message, data]`. On
     * status 200 with three elements, each object in `data` becomes a `ServiceModel` with
     * `serviceId`, `serviceName`, `serviceImage` and "0". With any other length, the message is
     * shown as a no-data dialog. The map layout is revealed as soon as the array parses, whatever
     * the status.
     */
    private fun adddata(progressDialog: ProgressDialog) {
            val stringRequest = ServiceListStringRequest(this,progressDialog, Request.Method.POST, Config.getService, object: Response.Listener<String>{
                override fun onResponse(s: String) {
                    Log.e("Response",s)
                    val array = JSONArray(s)
                    try {
                        Log.e("Status","" +array.get(0))
                        progressDialog.dismiss()
                        maplayout!!.setVisibility(View.VISIBLE)

                        // `get(0)` returns `Any`, and this matches when the status is parsed as an
                        // integer. For example, `[200,"ok",[...]]` passes, while a string "200"
                        // would not.
                        if (array.get(0)==200){
                                // The list is emptied on every status 200, even when the no-data
                                // dialog follows, so a reload never duplicates services.
                                serviceArrayList!!.clear()
                            if(array.length()!=3){
                                Log.e("inside if data", "::")
                                DialogBox.setNoData(this@Home, array.getString(1))
                            }else {
                                val jsonArray = array.getJSONArray(2)
                                for(i in 0..(jsonArray.length()-1)){
                                    val j = jsonArray.getJSONObject(i)

                                    serviceArrayList!!.add(ServiceModel(j.getString("serviceId"),j.getString("serviceName"),j.getString("serviceImage"),"0"))
                                }

                                transport_ServiceAdapter!!.notifyDataSetChanged()

                               subservice!!.setVisibility(View.VISIBLE)
                            }

                           }
                    }catch (e:Exception){

                    }finally {
                        this@Home.progressDialog=null
                    }
                }
            }, AddDataErrorListener(progressDialog))

            // If the singleton is null, the request is never queued and the dialog stays up.
            val instance = VolleySingleton.getInstance()
            if (instance!=null){
                instance.addToRequestQueue(stringRequest)
            }

    }

    /**
     * Opens the full-screen place search biased to a zero-area box at the given fix, and the
     * result returns in `onActivityResult` as the pickup. If Play services is missing or needs
     * repair, the exception is caught and nothing opens.
     */
    fun AutoAddress(location1:Location){
        try {
            val center = LatLng(location1.latitude,location1.longitude)
            val bounds = LatLngBounds(
                    LatLng(center.latitude, center.longitude),
                    LatLng(center.latitude, center.longitude)
            )
            val intent = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setBoundsBias(bounds).build(this@Home)
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE)
        } catch (e1: GooglePlayServicesRepairableException) {

        } catch (e2: GooglePlayServicesNotAvailableException) {

        }
    }

    /**
     * Same as `AutoAddress`, but the result comes back under the drop-off request code.
     */
    fun AutoAddress2(location1:Location){
        try {
            val center = LatLng(location1.latitude,location1.longitude)
            val bounds = LatLngBounds(
                    LatLng(center.latitude, center.longitude),
                    LatLng(center.latitude, center.longitude)
            )
            val intent = PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setBoundsBias(bounds).build(this@Home)
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE2)
        } catch (e1: GooglePlayServicesRepairableException) {

        } catch (e2: GooglePlayServicesNotAvailableException) {

        }
    }

    /**
     * Second step of booking: posts to `Config.getRates`. On status 200 with three elements, it
     * saves `farePrice` from the data object as the fare text and opens `ConfirmBooking` with the
     * ids, names and distance. Any other status does nothing beyond dismissing the dialog.
     */
    private fun getRates(context: Context,serviceId:String,subServiceId:String, distance:String,servicename:String,subservicename:String,progressDialog: ProgressDialog) {
        val stringRequest = GetRatesStringRequest(this,context,distance,serviceId,subServiceId,progressDialog,servicename,subservicename, Request.Method.POST, Config.getRates, object: Response.Listener<String>{
            override fun onResponse(s: String) {
                Log.e("Response",s)
                val array = JSONArray(s)
                progressDialog.dismiss()
                Log.e("Status","" +array.get(0))
                if (array.get(0)==200){
                    if(array.length()!=3){
                        Log.e("inside if data", "::")
                        DialogBox.setNoData(context, array.getString(1))
                    }else {
                        val jsonObject = array.getJSONObject(2)
                        Log.e("Response Fare",""+jsonObject.getString("farePrice"))
                        pref_Master!!.faretext = jsonObject.getString("farePrice")
                        // The intent is built from the application context but started through the
                        // activity, so no `NEW_TASK` flag is needed.
                        val intent = Intent(this@Home.applicationContext, ConfirmBooking::class.java)
                        intent.putExtra("serviceid",serviceId)
                        intent.putExtra("subserviceid",subServiceId)
                        intent.putExtra("distance",distance)
                        intent.putExtra("servicename",servicename)
                        intent.putExtra("subservicename",subservicename)
                        this@Home.startActivity(intent)

                    }
                }
            }
        }, GetRatesErrorListener)

        val instance = VolleySingleton.getInstance()
        if (instance!=null){
            instance.addToRequestQueue(stringRequest)
        }

    }

    /**
     * First step of booking: posts to `Config.checkUsertrip`, and only on status 200 goes on to
     * `getRates` with the same arguments and dialog. Any other status ends the chain after
     * dismissing the dialog.
     */
    internal fun CheckUserPreviousTripExit( context: Context,serviceId:String,subServiceId:String, distance:String,servicename:String,subservicename:String,progressDialog: ProgressDialog) {
        val stringRequest = CheckUserPreviousTripExitRequest(this,context,progressDialog,serviceId,subServiceId,distance,servicename,subservicename, Request.Method.POST, Config.checkUsertrip, object: Response.Listener<String>{
            override fun onResponse(s: String) {
                Log.e("Response",s)
                val array = JSONArray(s)
                progressDialog.dismiss()
                Log.e("Status","" +array.get(0))
                if (array.get(0)==200){
                    getRates(this@Home,serviceId,subServiceId,distance,servicename,subservicename,progressDialog)

                }
            }
        }, CheckUserPreviousTripExitErrorListener)

        val instance = VolleySingleton.getInstance()
        if (instance!=null){
            instance.addToRequestQueue(stringRequest)
        }

    }

    /**
     * Reverse-geocodes latlng, takes it as the pickup and returns the first address line.
     * Geocoder.getFromLocation blocks the calling thread. Without a network or an address there it
     * returns null before any state changes.
     */
    fun getAddress(context: Context, latlng: LatLng):String? {

        val geocoder:Geocoder
        val addresses: List<Address>
        geocoder = Geocoder(context, Locale.getDefault())

        addresses = try { geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1) } catch (e: IOException) { emptyList() } // 1 num of possible location returned
        if (addresses.isEmpty()) return null

         // The same first address line becomes the on-screen text, the saved pickup text and the
         // return value.
         placename = addresses.get(0).getAddressLine(0)
        chooselocationaddress!!.setText(placename)

        if (marker!=null){
            marker!!.remove()
        }
        // Unlike the autocomplete path, the camera zooms to 18 here and the pickup comes from the
        // device fix, not from a place search.
        latLng = latlng
        marker = markermap!!.addMarker(MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))


        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlng, 18f)
        markermap!!.animateCamera(cameraUpdate)
        pref_Master!!.fromAddressText = addresses.get(0).getAddressLine(0)
        // Stored as text, for example 12.5 becomes "12.5", like the other pickup and drop-off
        // coordinates.
        pref_Master!!.fromLocationLatLoc = latlng?.latitude.toString()
        pref_Master!!.fromLocationLngLoc = latlng?.longitude.toString()
        // pickupChosen marks the pickup as set. insertlocation stops getLastLocation and
        // getNewLocation from moving the camera back.
        pickupChosen=1
        insertlocation=1

        val address = addresses.get(0).getAddressLine(0)
        return address


    }
    /**
     * Shows its own loading dialog and posts to `Config.CheckLogin`. When element 1 of the
     * response is "no", it stops the GPS service, shows element 2 as a toast, clears all
     * preferences and opens Login in a fresh task. Any other reply only dismisses the dialog.
     */
    internal fun CheckNewLogin() {
        val progressDialog = ProgressDialog(this)
        progressDialog.setMessage("Loading...")
        progressDialog.show()
        val stringRequest = CheckNewLoginRequest(this,progressDialog, Request.Method.POST, Config.CheckLogin, object: Response.Listener<String>{
            override fun onResponse(s: String) {
                Log.e("Response",s)
                val array = JSONArray(s)
                Log.e("Status","" +array.get(0))
                progressDialog.dismiss()

                // `Any == String` compiles to `equals`, so this matches a JSON string "no".
                if (array.get(1)=="no"){

                    val locationIntent = Intent(this@Home.context, com.meldadex.Service.GPS_Service::class.java)
                    // Both branches stop the same `GPS_Service` component. They differ only in how
                    // the intent is built.
                    if (Build.VERSION.SDK_INT >= 26) {
                        this@Home.context!!.stopService(getServiceIntent(this@Home.context!!))
                    } else {
                        this@Home.context!!.stopService(locationIntent)

                    }

                Toast.makeText(this@Home.applicationContext, ""+array.getString(2), Toast.LENGTH_LONG).show()

                    pref_Master!!.clear_pref()

                    val intent = Intent(this@Home.context, Login::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this@Home.startActivity(intent)

                }
            }
        }, CheckNewLoginErrorListener)

        val instance = VolleySingleton.getInstance()
        if (instance!=null){
            instance.addToRequestQueue(stringRequest)
        }

    }



    override fun onResume() {
        super.onResume()

        // Runs the session check each time the screen returns to the foreground, in addition to
        // the call made from `onCreate`.
        CheckNewLogin()

    }

    // The Play services connection, the driver queries and the network location listener hold this
    // screen; they go with it.
    override fun onDestroy() {
        googleApiClient?.disconnect()
        geoQuery?.removeAllListeners()
        liveQuery?.removeAllListeners()
        locationListener?.let { locationManager?.removeUpdates(it) }
        super.onDestroy()
    }


    /**
     * Wires all views and lists, checks the session, starts the map, and asks Play services to
     * turn on high-accuracy location. The map callback is what later triggers the location fix and
     * the service load.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState:android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        mDrawerLayout = findViewById(R.id.drawer_layout) as DrawerLayout?

        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        pref_Master = Pref_Master(getApplicationContext())

         chooselocationaddress = findViewById(R.id.chooselocationaddress) as TextView?
         chooselocationaddress2 = findViewById(R.id.chooselocationaddress2) as TextView?
        profileimage = findViewById(R.id.profileimage) as ImageView?

        list = findViewById(R.id.list) as RecyclerView?
        notify_bar = findViewById(R.id.notify_bar) as ImageView
        // Hidden until the first location fix makes it visible.
        myLocationButton = findViewById(R.id.myLocationButton) as Button?
        myLocationButton!!.setVisibility(View.GONE)
        recyclerviewlayout = findViewById(R.id.recyclerviewlayout) as LinearLayout?

        service = findViewById(R.id.service) as RecyclerView?
        subservice = findViewById(R.id.subservice) as RecyclerView?
        maplayout = findViewById(R.id.maplayout) as RelativeLayout?

        progressBar = findViewById(R.id.progressBar) as ProgressBar?

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Removes every notification this app is showing when the home screen opens.
        notificationManager.cancelAll()


        ridenowlayout = findViewById(R.id.ridenowlayout) as RelativeLayout?

        CheckNewLogin()

        // An empty stored image falls back to the default avatar. Otherwise, the stored value is
        // loaded by Picasso as an image path or URL.
        if (pref_Master!!.user_image.equals("")){
            Picasso.get()
                    .load(R.drawable.personal)
                    .placeholder(R.drawable.personal)
                    .into(profileimage);
        }else {


            Picasso.get()
                    .load(pref_Master!!.user_image)
                    .placeholder(R.drawable.personal)
                        .into(profileimage);
            }

            // Stays up until `adddata` dismisses it, and the map layout stays hidden until then.
            progressDialog= ProgressDialog(this)
            progressDialog!!.setMessage("Loading...")
            progressDialog!!.show()
            maplayout!!.setVisibility(View.GONE)


            // The sub-service adapter gets this activity, which lets the sub-service picks reach
            // `onSubselect`.
            transport_SubServiceAdapter = Transport_SubServiceAdapter(subserviceArrayList,this,applicationContext)
            subservice!!.setHasFixedSize(true)
            val lln = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
            subservice!!.setLayoutManager(lln)
            subservice!!.setAdapter(transport_SubServiceAdapter)


            transport_ServiceAdapter = Transport_ServiceAdapter(serviceArrayList,transport_SubServiceAdapter!!,subserviceArrayList!!,applicationContext)
            service!!.setHasFixedSize(true)
            val lln1 = LinearLayoutManager(applicationContext, LinearLayoutManager.HORIZONTAL, false)
            service!!.setLayoutManager(lln1)
            service!!.setAdapter(transport_ServiceAdapter)

            imagevozi = findViewById(R.id.imagevozi) as ImageView?
        imagevozi!!.setOnClickListener(object:View.OnClickListener{
                override fun onClick(view:View) {
                    CheckNewLogin()
                    val intent = Intent(applicationContext,Home::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    this@Home.startActivity(intent)
                }
            })

        loginlayout2 = findViewById(R.id.loginlayout2) as RelativeLayout?
        submitlogin = findViewById(R.id.submitlogin) as TextView?
        ridername = findViewById(R.id.ridername) as TextView?
        ridername!!.setText(""+pref_Master!!.user_fname+" "+pref_Master!!.user_lname)
        profilelayout = findViewById(R.id.profilelayout) as RelativeLayout?


        chooseloationdialog = findViewById(R.id.chooselocationdialog) as RelativeLayout?
        chooselocationdialog2 = findViewById(R.id.chooselocationdialog2) as RelativeLayout?
        carlayout = findViewById(R.id.carlayout) as RelativeLayout?
        locationlayout = findViewById(R.id.locationlayout) as RelativeLayout?
        headertext = findViewById(R.id.headertext) as TextView?

           chooseloationdialog!!.setOnClickListener(object:View.OnClickListener{
               override fun onClick(view:View) {
                   if (latLng!=null){
                         val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 18f)
                         map!!.animateCamera(cameraUpdate)
                     }

                   // Ignore repeated taps within one second.
                   if (SystemClock.elapsedRealtime() - lastPickupTap!! < 1000) {
                       return
                   }
                   // lastPickupTap starts at 0, so the first tap passes once the device has been
                   // up for at least a second.
                   lastPickupTap = SystemClock.elapsedRealtime()
                   AutoAddress(locations!!)

               }
           })

          // Drop-off counterpart of the pickup chooser, biased to the device fix.
          chooselocationdialog2!!.setOnClickListener(object:View.OnClickListener{
              override fun onClick(view:View) {

                  if (latLng2!=null){
                      val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng2, 18f)
                      map!!.animateCamera(cameraUpdate)
                  }
                  // Same one-second debounce as for the pickup, tracked separately in lastDropTap.
                  if (SystemClock.elapsedRealtime() - lastDropTap!! < 1000) {
                      return
                  }
                  lastDropTap = SystemClock.elapsedRealtime()
                  AutoAddress2(locations!!)

              }
          })

        profilelayout!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view:View) {
                 val intent = Intent(applicationContext,Profile::class.java)
                this@Home.startActivity(intent)
            }
        })

        // Reverse-geocodes the current fix on the main thread and makes it the pickup.
        // `getAddress` does all the updates; the log only shows the result.
        myLocationButton!!.setOnClickListener(object:View.OnClickListener{
            override fun onClick(view:View) {

                 Log.e("Address", "" + getAddress(applicationContext, LatLng(locations!!.latitude,locations!!.longitude)))


                }
            })

            // The order here and in `array_menu` must match the positions that
            // `DrawerRowClickListener` maps to actions.
            array_icon.add(R.drawable.dashboard)
            array_icon.add(R.drawable.mytrip)
            array_icon.add(R.drawable.faourite)
            array_icon.add(R.drawable.share)
            array_icon.add(R.drawable.legal)
            array_icon.add(R.drawable.legal)
            array_icon.add(R.drawable.logout)




            array_menu.add(resources.getString(R.string.dashboard))
            array_menu.add(resources.getString(R.string.your_trip))
            array_menu.add(resources.getString(R.string.favourite))
            array_menu.add(resources.getString(R.string.share_app))
            array_menu.add(resources.getString(R.string.legal))
            array_menu.add(resources.getString(R.string.privacy))
            array_menu.add(resources.getString(R.string.logout))


        // `Uadapter` is nested, not inner, so it receives every panel it toggles as a constructor
        // argument.
        list!!.setAdapter(Uadapter(applicationContext,array_icon,array_menu,supportFragmentManager,mDrawerLayout!!,chooseloationdialog!!,carlayout!!,locationlayout!!,maplayout!!,headertext!!,
                chooselocationdialog2!!,loginlayout2!!,recyclerviewlayout!!,ridenowlayout!!))
            list!!.setLayoutManager(LinearLayoutManager(applicationContext))
            list!!.setHasFixedSize(true)

            // The menu icon opens the drawer from the start edge.
            notify_bar!!.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    mDrawerLayout!!.openDrawer(Gravity.START)
                }
            })



            mapFragment!!.getMapAsync(object: OnMapReadyCallback {
                override fun onMapReady(googleMap: GoogleMap) {
                    map = googleMap
                    markermap = googleMap

                    lat = intent.getStringExtra("lat")
                    lng = intent.getStringExtra("lng")
                    places = intent.getStringExtra("place")
                    if (lat!=null&&lng!=null){
                        val pickupLat = lat!!.toDouble()
                        val pickupLng = lng!!.toDouble()
                        placename = places
                        chooselocationaddress!!.setText(placename)

                        if (marker!=null){
                            marker!!.remove()
                        }
                        Log.e("latitude",""+pickupLat)
                        Log.e("longitude",""+pickupLng)

                        marker = markermap!!.addMarker(MarkerOptions().position(LatLng(pickupLat,pickupLng))
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))

                        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(pickupLat,pickupLng), 18f)
                        markermap!!.animateCamera(cameraUpdate)
                        latLng = LatLng(pickupLat,pickupLng)
                        pref_Master!!.fromAddressText = places
                        pref_Master!!.fromLocationLatLoc = lat
                        pref_Master!!.fromLocationLngLoc = lng
                        pickupChosen=1
                        insertlocation=1
                    }

                 // Runs only once the map exists, because the success path uses `map!!`.
                 getLastLocation(progressDialog!!)
             }
         })

        // Builds the client only once per instance, then asks for a settings check for
        // high-accuracy location.
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks( this)
                    .addOnConnectionFailedListener( this)
                    .build()
            googleApiClient!!.connect()

            // High accuracy with a 30 s interval and a 5 s fastest interval. These values only
            // define what the settings check verifies; no updates are requested with them here.
            val locationRequest = LocationRequest.create()
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            locationRequest.setInterval((30 * 1000).toLong())
            locationRequest.setFastestInterval((5 * 1000).toLong())
            val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

            // Makes the resolution dialog show without a "never" choice.
            builder.setAlwaysShow(true)

            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())
            result.setResultCallback(object:ResultCallback<LocationSettingsResult> {
                override fun onResult(result:LocationSettingsResult) {
                    val status = result.status
                    val state = result.locationSettingsStates
                    when (status.getStatusCode()) {
                        LocationSettingsStatusCodes.SUCCESS -> {
                        }
                        // Request code 1000 is handled in `onActivityResult`, which closes this
                        // screen if the user declines.
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(this@Home, 1000)
                        } catch (e:IntentSender.SendIntentException) {
                            // Ignore the error.
                        }
                    }
                }
            })
        }

        }

    /**
     * The three connection callbacks take no action.
     */
    override fun onConnectionSuspended(p0:Int) {
    }

    override fun onConnected(p0:android.os.Bundle?) {

    }
    override fun onConnectionFailed(p0:ConnectionResult) {
    }

    /**
     * No-op camera callbacks given to `animateCamera` in `getLastLocation` and `getNewLocation`.
     */
    class GetLastLocationCallback:GoogleMap.CancelableCallback{
        override fun onFinish() {

        }

        override fun onCancel() {
        }
    }

    class NewLocationCallback:GoogleMap.CancelableCallback{
        override fun onFinish() {
        }

        override fun onCancel() {
        }
    }


    /**
     * The three request codes are checked in separate `if` blocks, and each acts only on its own
     * code.
     */
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Location settings dialog was declined.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_CANCELED) {
                this@Home.finish()
            }

        }

        // Pickup chosen by search: uses the place name, not a geocoded line, and repeats
        // `getAddress`'s marker, camera, preference and flag updates.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE ) {
            if (resultCode == Activity.RESULT_OK) {
                val place = PlaceAutocomplete.getPlace(getApplicationContext(), data)
                Log.e("Home", "Place: " + place.name)
                Log.e("Home", "LAT_LONG: " + place.latLng)
                placename = place.name.toString()
                chooselocationaddress!!.setText(placename)

                if (marker!=null){
                    marker!!.remove()
                }

                marker = markermap!!.addMarker(MarkerOptions().position(place.latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))

                val cameraUpdate = CameraUpdateFactory.newLatLngZoom( place.latLng, 18f)
                markermap!!.animateCamera(cameraUpdate)
                latLng = place.latLng
                pref_Master!!.fromAddressText = place.name.toString()
                pref_Master!!.fromLocationLatLoc = place.latLng?.latitude.toString()
                pref_Master!!.fromLocationLngLoc = place.latLng?.longitude.toString()
                pickupChosen=1
                insertlocation=1

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // The error status is only logged, and the current pickup is kept.
                val status = PlaceAutocomplete.getStatus(getApplicationContext(), data)
                Log.e("Home", "" + status.getStatusMessage())

            }
        }

        // Drop-off chosen by search: saves the text and coordinates in the `to` preferences,
        // replaces `marker2` and sets `latLng2`. It draws with the same pickup icon.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE2 ) {
            if (resultCode == Activity.RESULT_OK) {
                val place = PlaceAutocomplete.getPlace(getApplicationContext(), data)
                Log.e("Home", "Place: " + place.name)
                Log.e("Home", "LAT_LONG: " + place.latLng)
                placename = place.name.toString()
                chooselocationaddress2!!.setText(placename)
                pref_Master!!.toAddressText = placename
                pref_Master!!.toLocationLatLoc = place.latLng?.latitude.toString()
                pref_Master!!.toLocationLngLoc = place.latLng?.longitude.toString()
                dropChosen=1
                insertlocation=1
                if (marker2!=null){
                    marker2!!.remove()
                }

                marker2 = markermap!!.addMarker(MarkerOptions().position(place.latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pickup)))

                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(place.latLng, 18f)
                markermap!!.animateCamera(cameraUpdate)
                latLng2 = place.latLng

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                val status = PlaceAutocomplete.getStatus(getApplicationContext(), data)
                Log.e("Home", "" + status.getStatusMessage())

            }
        }

    }


    /**
     * Drawer menu adapter. Each row binds seven possible actions and hands them with its position
     * to `DrawerRowClickListener`. The actions hide or show the home panels, place fragments in
     * `R.id.frame`, share, or sign out. `context` is the application context.
     */
    class Uadapter(val context:Context,val array_icon:ArrayList<Int>,val array_menu:ArrayList<String>,
                   val supportFragmentManager:FragmentManager,val drawerLayout:DrawerLayout,val chooseloationdialog:RelativeLayout,
                   val carlayout:RelativeLayout, val locationlayout:RelativeLayout,val maplayout:RelativeLayout,
                   val headertext:TextView,val chooselocationdialog2:RelativeLayout,val loginlayout2:RelativeLayout,val recyclerviewlayout:LinearLayout,val ridenowlayout:RelativeLayout): RecyclerView.Adapter<Uadapter.ViewHolder>() {

        /**
         * Recreated on every bind. The sign-out action and `Logout` read whichever instance the
         * most recent bind left here.
         */
        var pref_Master: Pref_Master?=null

        override fun onCreateViewHolder(parent:ViewGroup, viewType:Int): ViewHolder {

            val v: View = LayoutInflater.from(parent.context)
                    .inflate(R.layout.u_navigation_listrow, null)
            return ViewHolder(v)
        }

        /**
         * Row count follows the labels, so `array_icon` needs at least as many entries.
         */
        override fun getItemCount(): Int {
            return array_menu.size
        }

        override fun onBindViewHolder(holder:ViewHolder, position:Int) {
          pref_Master = Pref_Master(context)

            holder.image_row!!.setImageResource(array_icon.get(position))
            holder.u_navigation_row_name.setText(array_menu.get(position))
            // Returns to the plain booking view: closes the drawer, shows both choosers and the
            // ride controls, and clears the header.
            val showDashboard = object:(View) -> Unit{
                override fun invoke(view:View) {
                    drawerLayout.closeDrawer(Gravity.START)
                    if(carlayout != null || locationlayout !=null || maplayout != null || recyclerviewlayout !=null || ridenowlayout !=null  || loginlayout2 !=null  || chooselocationdialog2 !=null  || chooseloationdialog !=null ){
                        chooseloationdialog.setVisibility(View.VISIBLE)
                        chooselocationdialog2.setVisibility(View.VISIBLE)
                        ridenowlayout.setVisibility(View.VISIBLE)
                        headertext.setText("")
                        // The other rows hide every panel and show their screen in R.id.frame:
                        // bring the panels back and take that screen away.
                        for (panel in listOf(carlayout, locationlayout, maplayout, recyclerviewlayout, loginlayout2)) panel.visibility = View.VISIBLE
                        supportFragmentManager.findFragmentById(R.id.frame)?.let { supportFragmentManager.beginTransaction().remove(it).commit() }
                    }
                }
            }

            // Privacy and Legal both open a new `Legal` fragment and differ only in the title
            // passed.
            val showPrivacy = object:(View) -> Unit{
                override fun invoke(view:View) {
                    drawerLayout.closeDrawer(Gravity.START)
                    DrawerFragmentAction(this@Uadapter)(context.resources.getString(R.string.privacy), Legal())
                }
            }

            val shareApp = object:(View) -> Unit{
                override fun invoke(view:View) {
                    drawerLayout.closeDrawer(Gravity.START)
                     val intent = Intent(context,DirectSMile::class.java)
                     // context is the application context, so starting an Activity needs NEW_TASK.
                     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                     context.startActivity(intent)
                }
            }

            val showLegal = object:(View) -> Unit{
                override fun invoke(view:View) {
                    drawerLayout.closeDrawer(Gravity.START)
                    DrawerFragmentAction(this@Uadapter)(context.resources.getString(R.string.legal), Legal())
                }
            }

            // Hides the choosers and ride controls, shows `recyclerviewlayout`, then opens the
            // trip history fragment.
            val showYourTrips = object:(View) -> Unit{
                override fun invoke(view:View) {
                    drawerLayout.closeDrawer(Gravity.START)
                    if (carlayout != null || locationlayout != null || recyclerviewlayout != null || ridenowlayout !=null || chooselocationdialog2 !=null  || chooseloationdialog !=null) {
                        chooseloationdialog.visibility = View.GONE
                        carlayout.visibility = View.GONE
                        locationlayout.visibility = View.GONE
                        recyclerviewlayout.visibility = View.VISIBLE
                        ridenowlayout.visibility = View.GONE
                        loginlayout2.visibility = View.GONE
                        headertext.setText(context.resources.getString(R.string.trip_history))
                        headertext.setText("")
                        chooselocationdialog2.visibility = View.GONE

                        DrawerFragmentAction(this@Uadapter)(context.resources.getString(R.string.your_trip), YourTrip())

                    }
                }
            }

            // Same panel switch as trips, then opens the favourite locations fragment.
            val showFavourites = object:(View) -> Unit{
                override fun invoke(view:View) {
                    drawerLayout.closeDrawer(Gravity.START)
                    if (carlayout != null || locationlayout != null  || recyclerviewlayout !=null || ridenowlayout !=null || loginlayout2 !=null || chooselocationdialog2 !=null  || chooseloationdialog !=null) {
                        chooseloationdialog.visibility = View.GONE
                        carlayout.visibility = View.GONE
                        locationlayout.visibility = View.GONE
                        recyclerviewlayout.visibility = View.VISIBLE
                        ridenowlayout.visibility = View.GONE
                         loginlayout2.visibility = View.GONE
                        chooselocationdialog2.visibility = View.GONE
                        headertext.setText("")
                        DrawerFragmentAction(this@Uadapter)(context.resources.getString(R.string.favourite), Favourite_location())

                    }


                }
            }

            // With no Facebook marker stored, it goes straight to the server logout. Otherwise it
            // logs out of Facebook first, and calls the server only when an access token is stored
            // or when reading it throws.
            val signOut = object:(View) -> Unit{
                override fun invoke(view:View) {
                    drawerLayout.closeDrawer(Gravity.START)
                     if (pref_Master!!.fb_check.equals("")) {

                           Logout()

                    }else {
                         LoginManager.getInstance().logOut()
                        try {
                            if (pref_Master!!.acess_Token.equals("")){

                            }
                            else
                            {
                                 Logout()
                            }
                }catch (e:Exception){
                    Logout()

                }
                }
                }
            }

            // One listener per row. It receives every action and picks by `position`.
            holder.ll_click!!.setOnClickListener(DrawerRowClickListener(position,showFavourites,showDashboard,showPrivacy,showYourTrips,shareApp,showLegal,signOut))

    }

        /**
         * Posts an empty form to `Config.logout`, with the stored API token as the Authorization
         * header. On status 200, it toasts element 1, stops the GPS service, clears preferences
         * and opens Login in a new cleared task. `NEW_TASK` is required because `context` is not
         * an activity.
         */
        fun Logout() {
            val stringRequest = object : StringRequest(Request.Method.POST, Config.logout, object: Response.Listener<String>{
                override fun onResponse(s: String) {
                    Log.e("Response",s)
                    val array = JSONArray(s)

                    Log.e("Status","" +array.get(0))

                    if (array.get(0)==200){

                        Toast.makeText(context, ""+array.get(1), Toast.LENGTH_LONG).show()

                        val locationIntent = Intent(context, com.meldadex.Service.GPS_Service::class.java)
                        if (Build.VERSION.SDK_INT >= 26) {
                            // On API 26 and above, the stop intent comes from
                            // `GpsServiceIntentFactory`; below that, it is the explicit intent
                            // built just above.
                            context.stopService(GpsServiceIntentFactory(context))
                        } else {
                            context.stopService(locationIntent)

                        }
                        pref_Master!!.clear_pref()

                        val intent = Intent(context, Login::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        context.startActivity(intent)

                    }
                }
            }, LogoutErrorListener){
                // The token is sent as it is stored, with no scheme prefix.
                override fun getHeaders(): MutableMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers.put("Content-Type", "application/x-www-form-urlencoded")
                    headers.put("Authorization", pref_Master!!.apitokentext.toString())
                    return headers
                }

                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    Log.e("Params", params.toString())
                    return params
                }
            }

            val instance = VolleySingleton.getInstance()
            if (instance!=null){
                instance.addToRequestQueue(stringRequest)
            }

        }


        /**
         * Looks up the label, the click area and the icon once per row view, so binds reuse them.
         */
        class ViewHolder(view:View): RecyclerView.ViewHolder(view) {

            var v: View? = null
            val u_navigation_row_name = view.findViewById<TextView>(R.id.u_navigation_row_name)
            val ll_click = view.findViewById<LinearLayout>(R.id.ll_click)
            val image_row = view.findViewById<ImageView>(R.id.imageicons)


        }
    }


}
