/*
 * Waits three seconds after showing the layout, reads one order value once from the Firebase
 * Realtime Database, starts GPS_Service and opens the next screen based on that value. The
 * Pref_Master made in onCreate supplies every key of the read path and the uid that picks Login or
 * Home, so it must exist before the delayed runnable fires. Control runs from the Handler's
 * delayed runnable into a single-value listener, whose onDataChange or onCancelled chooses the
 * activity. Each launch clears the task, so Splash does not stay in the back stack.
 */
package com.meldadex.Activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.WindowManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.meldadex.R
import com.meldadex.Service.GPS_Service
import com.meldadex.Util.Pref_Master

class Splash : AppCompatActivity() {
    /**
     * Holds the activity itself and is used only to start the service on API 26 and above.
     */
    var context: Context? = this
    var pref_Master: Pref_Master? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        pref_Master = Pref_Master(applicationContext)



        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {

                // The path is cars/trip/<uid>/<driverIdtext>/orderid. A null uid becomes the text
                // "null" through toString, while a null driverIdtext throws here.
                var orderRef = FirebaseDatabase.getInstance().getReference("cars").child("trip").child(pref_Master!!.uid.toString()).child(pref_Master!!.driverIdtext!!).child("orderid")
                orderRef.child(pref_Master!!.leadIdtext.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        Log.e("DataSnap", snapshot.key)




                        val myService = Intent(applicationContext, GPS_Service::class.java)
                        // Both branches start the same GPS_Service intent and differ only in the
                        // context that builds and sends it. The service starts on every successful
                        // read, before the screen is chosen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context!!.startService(getServiceIntent(context!!))

                        } else {
                            startService(myService)
                        }

                        // No order value, "0" or a cancelled trip ("4") opens Login or Home; a trip
                        // under way opens its screen, Current_Trip (1) or LiveTrip (2).
                        if (snapshot.getValue() == null || snapshot.getValue().toString() == "0" || snapshot.getValue().toString() == "4") {
                            // uid!! throws if uid is null. The value "0" opens Login and any other
                            // uid opens Home.
                            if (pref_Master!!.uid!! == "0"){
                                val c = Intent(this@Splash.applicationContext, Login::class.java)
                                c.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(c)
                            }else{
                                val c = Intent(this@Splash.applicationContext, Home::class.java)
                                c.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(c)


                            }

                        } else if (snapshot.getValue().toString() == "1" || snapshot.getValue().toString() == "2") {
                            val c = Intent(this@Splash.applicationContext, if (snapshot.getValue().toString() == "1") Current_Trip::class.java else LiveTrip::class.java)
                            // The trip screen receives the driver id under the key driversId.
                            c.putExtra("driversId", pref_Master!!.driverIdtext)
                            c.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(c)
                        }

                    }

                    // A failed read opens the app as with no trip.
                    override fun onCancelled(p0: DatabaseError) {
                        // Unlike onDataChange, this path does not start GPS_Service.
                        val c = Intent(this@Splash.applicationContext, if (pref_Master!!.uid!! == "0") Login::class.java else Home::class.java)
                        c.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(c)
                    }
                })


            }
        }, 3000)
    }

    fun getServiceIntent(c: Context): Intent {

        return Intent(c!!, GPS_Service::class.java)
    }
}
