/*
 * LiveMapReadyCallback attaches this listener to a GeoFire query. For each driver that enters the
 * query, it opens a value listener on that driver's driverDetail node and keeps the listener in a
 * map keyed by driver key until the driver exits. Each update with driverstatus "1" and with lat,
 * lng and bearing present is written into the shared fields of callback.tracker. The marker in
 * tracker.arrayList whose value equals the driver key is then animated to the new position. Other
 * statuses, and the query becoming ready, only log.
 */
package com.meldadex.Activity

import android.annotation.SuppressLint
import android.location.Location
import android.util.Log
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQueryDataEventListener
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.meldadex.Controller.Config

/**
 * Feeds live positions of drivers inside the geo query to their markers on Home or ConfirmBooking.
 */
class LiveGeoQueryListener(private val callback: LiveMapReadyCallback): GeoQueryDataEventListener
{
    // Each driver inside the radius and the listener on its detail node, removed when it leaves.
    private val detailListeners = HashMap<String, ValueEventListener>()

    @SuppressLint("MissingPermission")
    override fun onDataEntered(childSnapshot: DataSnapshot, location: GeoLocation)
    {
        // For each driver key entering the radius, listens to that driver's detail node; the
        // listener stays attached while the driver is inside, so every later change to the node
        // runs onDataChange again.
        detailListeners[childSnapshot.key!!] = FirebaseDatabase.getInstance().getReference(Config.dbname).child("driverDetail").child(childSnapshot.key!!).addValueEventListener(object: ValueEventListener
        {
            // Cancelled reads are ignored, so the driver's marker simply receives no further
            // updates.
            override fun onCancelled(databaseError: DatabaseError) {}
            override fun onDataChange(dataSnapshot: DataSnapshot)
            {

                // Only a status equal to the string "1" moves a marker; a null status is just
                // logged.
                if (dataSnapshot.child("driverstatus").value==null)
                {
                    Log.e("NullDone","Null")
                }
                else if (dataSnapshot.child("driverstatus").value=="1")
                {
                    if (dataSnapshot.child("lat").value!=null && dataSnapshot.child("lng").value!=null && dataSnapshot.child("bearing").value!=null)
                    {
                        // lat and lng go through toString so that stored whole numbers also parse;
                        // for example, a stored 12 becomes "12" and then 12.0.
                        val lat = dataSnapshot.child("lat").value.toString().toDouble()
                        val lng = dataSnapshot.child("lng").value.toString().toDouble()
                        // The leading space does no harm because float parsing trims whitespace,
                        // so a stored 45 yields 45.0f.
                        callback.tracker.bearing = (" " + dataSnapshot.child("bearing").value!!).toFloat()
                        callback.tracker.myParentNode=childSnapshot.key
                        callback.tracker.locationss = Location("")
                        callback.tracker.locationss!!.latitude = lat
                        callback.tracker.locationss!!.longitude = lng
                        callback.tracker.latlngOne = LatLng(lat, lng)
                        // Move the marker that belongs to this driver's node
                        for(i in 0 until callback.tracker.arrayList.size)
                        {
                            // The scan does not stop at the first match, so every marker tagged
                            // with this driver key is animated.
                            if(callback.tracker.myParentNode==callback.tracker.arrayList[i].value)
                            {
                                callback.tracker.animateMarker(callback.tracker.locationss!!, callback.tracker.arrayList[i].marker,callback.tracker.bearing)
                            }
                        }
                    }
                }
                else
                {
                    Log.e("DonezcZSzxczxczx","Done")
                    Log.e("ArralistSize",""+callback.tracker.arrayList.size)
                }
            }
        })
    }
    override fun onDataExited(dataSnapshot: DataSnapshot) {
        // Removing the key from the map returns the stored listener, which is then detached from
        // the same driverDetail path; an unknown key yields null and detaches nothing.
        detailListeners.remove(dataSnapshot.key)?.let { FirebaseDatabase.getInstance().getReference(Config.dbname).child("driverDetail").child(dataSnapshot.key!!).removeEventListener(it) }
    }
    // Moves and changes inside the radius are not used here; positions arrive through the detail
    // listeners instead.
    override fun onDataMoved(dataSnapshot: DataSnapshot, location: GeoLocation) {}
    override fun onDataChanged(dataSnapshot: DataSnapshot, location: GeoLocation) {}
    override fun onGeoQueryReady()
    {
        Log.e("Done1212","Done")
        Log.e("ArralistSizeLast",""+callback.tracker.arrayList.size)
    }
    override fun onGeoQueryError(error: DatabaseError) {}
}
