package com.meldadex

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.*
import com.google.firebase.iid.FirebaseInstanceId
import com.meldadex.Activity.*
import com.meldadex.Firebase.refreshedToken
import com.meldadex.Fragment.Fare
import com.meldadex.Service.GPS_Service
import com.meldadex.Util.Pref_Master
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TripTest {
    private val pref get() = Pref_Master(Host.app)
    private val app get() = shadowOf(Host.app)
    private val db get() = FirebaseDatabase.getInstance().getReference("cars")
    private val pickup = 3.1579 to 101.7116
    private val drop = 3.1176 to 101.6776
    private lateinit var token: String
    private lateinit var uid: String
    private lateinit var lead: String

    /** A fresh rider who booked a trip as ConfirmBooking does, which driver 7 has taken; the prefs the app then holds. */
    @Before
    fun bookTrip() {
        token = Host.signedIn().getString("token")
        uid = pref.uid!!
        val (pLat, pLng, dLat, dLng) = listOf(pickup.first, pickup.second, drop.first, drop.second).map { "$it" }
        val form = mapOf("userId" to uid, "serviceTypeId" to "1", "serviceId" to "1", "subServiceId" to "11", "mobile" to "0112223333",
            "pickupPoint" to "KLCC", "dropPoint" to "Mid Valley", "distance" to "6", "cityId" to "1", "note" to "", "paymentType" to "Cash",
            "amount" to "11.20", "couponId" to "SAVE10", "pickupLat" to pLat, "pickupLan" to pLng, "dropLat" to dLat, "dropLan" to dLng,
            "deviceType" to "android", "deviceId" to "device-1", "deviceToken" to "push-1")
        val booked = Host.post("Booking/bookInquiry", mapOf("data" to JSONObject(form).toString()), token).getJSONArray(2).getJSONObject(0)
        lead = booked.getString("leadId")
        pref.also {
            it.leadIdtext = lead; it.orderIdtext = booked.getString("orderId"); it.driverIdtext = "7"
            it.faretext = "11.20"; it.coupontext = "SAVE10"; it.distancetext = "6"; it.timetext = "13 mins"
            it.fromAddressText = "KLCC"; it.toAddressText = "Mid Valley"
            it.fromLocationLatLoc = pLat; it.fromLocationLngLoc = pLng; it.toLocationLatLoc = dLat; it.toLocationLngLoc = dLng
        }
        order("1")
    }

    private fun order(status: String) = db.child("trip/$uid/7/orderid/$lead").setValue(status)

    /** The database's value at [path] under cars. */
    private fun value(path: String): Any? {
        var got: Any? = "?"
        db.child(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { got = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        Host.waitUntil { got != "?" }
        return got
    }

    /** The rider's newest trip as the server lists it. */
    private fun trip() = Host.post("Booking/bookInquiryList", mapOf("userType" to "user"), token).getJSONArray(2).getJSONObject(0)

    /** Runs the service the system picks for [intent]: created, then started with it. */
    private fun runService(intent: Intent) = Robolectric.buildService(Class.forName(Host.app.packageManager.resolveService(intent, 0)!!
        .serviceInfo.name).asSubclass(Service::class.java), intent).create().startCommand(0, 1)

    private fun started(): Intent {
        Host.waitUntil { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }
    private fun <T : Activity> open(cls: Class<T>, driver: String = "7") = Robolectric.buildActivity(cls, Intent(Host.app, cls).putExtra("driversId", driver)).setup().get()
    private fun points(list: List<LatLng>) = list.map { Math.round(it.latitude * 1e5) / 1e5 to Math.round(it.longitude * 1e5) / 1e5 }
    private fun markers(map: GoogleMap) = points(map.markers.map { it.position })
    private fun fare(trip: Current_Trip) = trip.supportFragmentManager.findFragmentById(R.id.frame) as Fare

    @Test
    fun tripPushesOpenTheirScreenAndNotify() {
        val manager = Host.app.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        val base = arrayOf("icon" to "", "bedge" to "1", "image" to "", "sound" to "default", "title" to "Trip", "driversId" to "8")
        fun push(vararg data: Pair<String, String>) = runService(Intent("com.google.firebase.MESSAGING_EVENT")
            .setPackage(Host.app.packageName).apply { data.forEach { putExtra(it.first, it.second) } })
        for ((type, screen) in listOf("buy" to Current_Trip::class, "onGoing" to LiveTrip::class, "completed" to Payment::class, "cancelled" to Home::class)) {
            push(*base, "type" to type, "text" to "Trip $type")
            val opened = started()
            assertEquals(screen.java.name, opened.component!!.className)
            if (type == "buy" || type == "onGoing") assertEquals("8", opened.getStringExtra("driversId"))
            assertEquals("Trip $type", notifications.allNotifications.single().extras.getCharSequence("android.text").toString())
        }
        assertEquals("8", pref.driverIdtext)
        manager.cancelAll()
        push(*base.filter { it.first != "title" }.toTypedArray(), "type" to "buy", "text" to "no title")
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(app.nextStartedActivity)

        val first = FirebaseInstanceId.getInstance().token // the first token made starts the token-refresh service
        runService(app.nextStartedService)
        assertEquals(first, refreshedToken)
    }

    @Test
    fun currentTripShowsDriverFareAndRoute() {
        val trip = open(Current_Trip::class.java)
        val fare = fare(trip)
        Host.waitUntil { fare.txt_cus_name!!.text.isNotEmpty() && fare.map?.polylines?.size == 2 }
        assertEquals(listOf("Hafiz", "WXY 1234", "0198765432", "6 Kms", "13 mins", "MYR 11.20", "SAVE10", "MYR 11.20"), fare.run {
            listOf(txt_cus_name, txt_reg_num, txt_contact_num, kms, eta, totalfare, couponcodeapplied, finalfare).map { it!!.text.toString() } })
        assertEquals(listOf(pickup, drop), markers(fare.map!!))
        val route = fare.map!!.polylines.flatMap { points(it.points) }
        assertEquals(listOf(pickup, drop), listOf(route.first(), route.last()))
        trip.onBackPressed()
        assertFalse(trip.isFinishing)

        pref.driverIdtext = "8" // a driver the server holds no car for
        open(Current_Trip::class.java, "8")
        Host.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.msglaert)?.text == "Driver not found" }
    }

    @Test
    fun cancelNeedsAReasonThenCancelsTheBooking() {
        fare(open(Current_Trip::class.java)).rr_cancel_ride!!.performClick()
        assertEquals(GPS_Service::class.java.name, app.nextStoppedService.component!!.className)
        val cancel = Host.next() as ReasonCancelTrip
        assertEquals("7", cancel.driversId)
        cancel.submitcancelrequest!!.performClick()
        assertEquals("Please Select Reason", ShadowToast.getTextOfLatestToast())
        cancel.reason_list!!.getChildAt(0).performClick()
        cancel.submitcancelrequest!!.performClick()
        assertEquals(Home::class.java.name, started().component!!.className)
        assertEquals("4", value("trip/$uid/7/orderid/$lead"))
        assertEquals(listOf("cancelled", "not plan"), trip().let { listOf(it.getString("status"), it.getString("cancelReason")) })
    }

    @Test
    fun liveTripFollowsTheDriver() {
        val driver = db.child("driverDetail/t9")
        fun at(lat: Double, lng: Double, vararg more: Pair<String, Any>) = driver.setValue(mapOf("lat" to lat, "lng" to lng, "mobile" to "0160000009", *more))
        fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        at(3.14, 101.7, "bearing" to 0)
        pref.driverIdtext = "t9"
        try {
            val live = open(LiveTrip::class.java, "t9")
            Host.waitUntil { live.map?.polylines?.size == 2 && live.map!!.markers.size == 3 }
            assertEquals(listOf(pickup, drop, 3.14 to 101.7), markers(live.map!!))
            val car = live.map!!.markers[2]
            val moves = listOf(3.141 to 101.701, 3.142 to 101.702)
            for ((lat, lng) in moves) {
                at(lat, lng, "bearing" to 45)
                frames()
                assertEquals(listOf(lat, lng, 45.0), listOf(car.position.latitude, car.position.longitude, car.rotation.toDouble()))
            }
            assertEquals(moves, points(live.map!!.polylines.last().points))
            val metres = FloatArray(1).also { Location.distanceBetween(3.141, 101.701, 3.142, 101.702, it) }[0]
            assertEquals(metres, live.olddistance, 0.5f)
            at(3.15, 101.71) // no bearing: the update is dropped
            frames()
            assertEquals(moves.last(), car.position.latitude to car.position.longitude)

            live.sharelayout!!.performClick()
            assertEquals(Intent.ACTION_SEND, started().action)
            live.soslayout!!.performClick()
            assertEquals(listOf(Intent.ACTION_DIAL, "tel:0160000009"), started().let { listOf(it.action, it.dataString) })
        } finally {
            driver.removeValue()
        }
    }

    @Test
    fun ratingPostsFeedbackAndClearsTheTrip() {
        val rating = Robolectric.buildActivity(CustomerRating::class.java).setup().get()
        rating.rr_rating_submit!!.performClick()
        assertEquals("Enter Comment", rating.input_comment!!.error)
        rating.ratingbar!!.rating = 4f
        rating.et_rating!!.setText("Smooth ride")
        rating.rr_rating_submit!!.performClick()
        assertEquals(Home::class.java.name, started().component!!.className)
        assertNull(value("trip/$uid"))
        assertEquals("completed", trip().getString("status"))

        order("2") // rated already (406): cleared and home all the same
        rating.rr_rating_submit!!.performClick()
        assertEquals(Home::class.java.name, started().component!!.className)
        assertNull(value("trip/$uid"))
    }

    @Test
    fun paymentShowsTheFareAndLeadsToRating() {
        val payment = Robolectric.buildActivity(Payment::class.java).setup().get()
        assertTrue(Host.texts(payment.window.decorView).contains("MYR 11.20"))
        payment.findViewById<View>(R.id.paymentnext).performClick()
        assertEquals(CustomerRating::class.java.name, started().component!!.className)
        assertTrue(payment.isFinishing)
    }

    @Test
    fun tripRowsOpenTheScreenTheTripIsAt() {
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        home.list!!.getChildAt(1).findViewById<View>(R.id.ll_click).performClick() // the drawer's "Your trips"
        val list = { home.findViewById<RecyclerView>(R.id.your_trip_list) }
        Host.waitUntil { list()?.childCount == 1 }
        val row = list().getChildAt(0).findViewById<View>(R.id.whole)
        app.clearNextStartedActivities()
        for ((status, screen) in listOf("1" to Current_Trip::class, "2" to LiveTrip::class)) {
            order(status)
            row.performClick()
            assertEquals(listOf(screen.java.name, "7"), started().let { listOf(it.component!!.className, it.getStringExtra("driversId")) })
        }
        db.child("trip/$uid").setValue(mapOf("0" to mapOf("orderid" to mapOf(lead to "4"))))
        row.performClick()
        val detail = Host.next() as Trip_Detail
        val booked = trip()
        assertEquals(listOf(booked.getString("serviceDate"), booked.getString("serviceTime"), "KLCC", "Mid Valley", "MYR 11.20", "MYR 11.20"),
            detail.run { listOf(date, time, from, to, fares, finalfare).map { it!!.text.toString() } })
    }

    @Test
    fun gpsServiceKeepsUpdatesWhileItRuns() {
        val locations = shadowOf(Host.app.getSystemService(LocationManager::class.java))
        Robolectric.buildActivity(Splash::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        Host.waitUntil { app.peekNextStartedService() != null }
        val service = Robolectric.buildService(GPS_Service::class.java, app.nextStartedService).create().startCommand(0, 1)
        assertTrue(locations.requestLocationUpdateListeners.contains(service.get().locationListener))
        service.destroy()
        assertFalse(locations.requestLocationUpdateListeners.contains(service.get().locationListener))
    }
}
