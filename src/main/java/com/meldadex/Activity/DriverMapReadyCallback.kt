package com.meldadex.Activity

import android.annotation.SuppressLint
import android.location.Location
import android.util.Log
import android.view.View
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryDataEventListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.meldadex.Controller.Config
import com.meldadex.Model.Customer
import com.meldadex.R

/**
 * Shows the map for ConfirmBooking and tracks available drivers for this service and subservice
 * within 3 km of the given location; driverLookup runs once the drivers inside are reported.
 */
internal class DriverMapReadyCallback(
    private val booking: ConfirmBooking,
    private val service: String,
    private val subservice: String,
    private val location: Location,
    private val driverLookup: () -> Unit
) :
    OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {


        booking.map = googleMap


        // Drivers live under dbname/service/subservice/driverAvailable, so the query sees only
        // drivers registered for this exact service and subservice.
        val ref = FirebaseDatabase.getInstance().getReference(Config.dbname).child(service).child(subservice).child("driverAvailable")
        val geoFire = GeoFire(ref)
        // Clears the listeners on the previous query so only the listener added below receives
        // events.
        booking.geoQuery?.removeAllListeners()
        // GeoFire radii are in kilometres, so 3.0 means drivers within 3 km of the rider.
        booking.geoQuery = geoFire.queryAtLocation(
            GeoLocation(
                location.latitude,
                location.longitude
            ), 3.0
        )


        booking.geoQuery!!.addGeoQueryDataEventListener(object : GeoQueryDataEventListener {
            @SuppressLint("MissingPermission")
            override fun onDataEntered(childSnapshot: DataSnapshot, location: GeoLocation) {
                if (childSnapshot.getKey() == null) {
                    booking.key = ""
                }
                booking.key = childSnapshot.getKey()
                Log.e("KEYYS", booking.key)
                booking.geoLocation = location
                // GeoFire stores a position as the "l" array, with latitude at index 0 and
                // longitude at index 1.
                val lat = childSnapshot.child("l").child("0").getValue(Double::class.java)!!
                val longi = childSnapshot.child("l").child("1").getValue(Double::class.java)!!
                val key = childSnapshot.key
                booking.locationss = Location("")
                booking.locationss!!.latitude = lat
                booking.locationss!!.longitude = longi
                booking.latlngOne = LatLng(lat, longi)
                booking.mk = booking.map!!.addMarker(
                    MarkerOptions().position(LatLng(lat, longi)).icon(
                        BitmapDescriptorFactory.fromResource(R.mipmap.car_pin)
                    )
                )
                val mUiSettings = booking.map!!.getUiSettings()
                mUiSettings.setCompassEnabled(false)
                // Each driver is kept with its key and marker so onDataExited can find and remove
                // that marker by key.
                val customer = Customer()
                customer.lat = lat
                customer.log = longi
                customer.value = key
                customer.marker = booking.mk
                booking.arrayList.add(customer)
                // Details are read once per driver. Ids, tokens and city ids are appended to
                // parallel lists as replies arrive, so entry i of each list belongs to the same
                // driver.
                FirebaseDatabase.getInstance().getReference(Config.dbname).child("driverDetail")
                    .child(childSnapshot.key!!).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            // A reply means at least one driver is nearby, so the wait dialog
                            // closes and the submit button appears.
                            booking.progressDialog!!.dismiss()
                            booking.submitlogin!!.visibility = View.VISIBLE
                            booking.key = childSnapshot.key
                            Log.e("DriverID*****", "Check DriverID->" + booking.key)
                            booking.driverID!!.add(booking.key.toString())

                            booking.dtoken!!.add(snapshot.child("device_token").getValue().toString())
                            booking.city_Id!!.add(snapshot.child("city_id").getValue().toString())

                            Log.e(
                                "DeviceToken",
                                "Number Of User " + (booking.key).toString() + "-" + snapshot.child("device_token").getValue()
                            );

                            Log.e(
                                "Total COunt",
                                "\nDriver->" + booking.driverID!!.size + "\nToken->" + booking.dtoken!!.size
                            )

                        }

                        override fun onCancelled(error: DatabaseError) {}
                    })
            }

            // A driver that leaves the 3 km radius loses its marker and its entry in arrayList,
            // walked from the end so that removing an entry skips none.
            override fun onDataExited(dataSnapshot: DataSnapshot) {
                try {
                    val s = booking.arrayList.size
                    for (i in s - 1 downTo 0) {
                        if (dataSnapshot.key == booking.arrayList[i].value) {
                            val marker = booking.arrayList[i].marker!!
                            marker.remove()
                            booking.arrayList.remove(booking.arrayList[i])
                            if (booking.arrayList.size == 0) {

                                Log.e("doservice", "servicese")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Fires once every driver already inside the radius has been reported, and only then
            // are the driver-table lookup and live started.
            override fun onGeoQueryReady() {

                Log.e("QUERYDONE", "Done")
                // With a driver found, latlngOne holds its position, to which the driver-table
                // lookup asks each driver's time.
                if (booking.latlngOne != null) {
                    driverLookup()
                }
                booking.live(service, subservice)
            }

            override fun onDataChanged(snapshot: DataSnapshot, location: GeoLocation) {

            }

            override fun onDataMoved(dataSnapshot: DataSnapshot, location: GeoLocation) {}

            override fun onGeoQueryError(error: DatabaseError) {}
        })
    }
}

/**
 * Home's map callback: once the map is ready, starts watching available drivers for the chosen
 * service and subservice around the given location.
 */
class HomeDriverMapReadyCallback(val home: Home, val service: String, val subservice: String, val location: Location) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        home.map = googleMap

        val ref = FirebaseDatabase.getInstance().getReference(Config.dbname).child(service).child(subservice).child("driverAvailable")
        val geoFire = GeoFire(ref)
        // Clearing the previous query first leaves exactly one DriverGeoListener adding pins.
        home.geoQuery?.removeAllListeners()
        // GeoFire radius is in kilometres, so drivers within 10 km are reported.
        home.geoQuery = geoFire.queryAtLocation(GeoLocation(location.latitude, location.longitude), 10.0)
        home.geoQuery!!.addGeoQueryDataEventListener(DriverGeoListener(this))
    }
}
