/*
 * Robolectric tests that drive one booked ride through its stages. bookTrip books it through the
 * UI, writes status "1" for driver 7 under cars/trip/<uid>/7/orderid/<lead> in Firebase and
 * delivers a "buy" push, keeping the intent that push started in taken. Each test starts from that
 * state and moves the trip by writing new statuses with order, sending pushes with push, or
 * tapping screens, then checks the screen started, the Firebase status and the server's record
 * from trip(). The token, uid and lead id saved in Pref_Master by the booking key both the
 * Firebase paths and the server request.
 */
package com.meldadex

import android.app.Activity
import android.app.NotificationManager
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
import com.meldadex.Activity.*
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
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TripTest {
    /**
     * Getters, so each use evaluates afresh instead of holding an object from an earlier access.
     */
    private val pref get() = Pref_Master(Host.app)
    private val app get() = shadowOf(Host.app)
    private val db get() = FirebaseDatabase.getInstance().getReference("cars")
    /**
     * Pairs of latitude and longitude compared against points() output, so they must carry at most
     * five decimals to match exactly.
     */
    private val pickup = 3.1579 to 101.7116
    private val drop = 3.1176 to 101.6776
    /** The rider's fix on ConfirmBooking: the seeded drivers are 2 to 3 km off, minutes apart. */
    private val fix = 3.1200 to 101.6869
    private lateinit var token: String
    private lateinit var uid: String
    private lateinit var lead: String
    private lateinit var booking: ConfirmBooking
    /** The screen the driver's "buy" push opened. */
    private lateinit var taken: Intent

    /**
     * A fresh rider books KLCC to Mid Valley through the app (Home, ConfirmBooking's [fix], coupon SAVE10,
     * cash, Book now); driver 7 takes it: its app writes status 1 and the server pushes "buy".
     */
    @Before
    fun bookTrip() {
        Host.signedIn()
        booking = Host.rideNow("KLCC" to pickup, "Mid Valley" to drop)
        Host.findDrivers(booking, fix)
        booking.applytext!!.setText("SAVE10")
        booking.applybtn!!.performClick()
        // The coupon is only passed to bookNow once it shows up in the prefs, so the booking
        // carries it.
        Host.waitUntil { pref.coupontext == "SAVE10" }
        Host.bookNow(booking)
        // A null saved value fails every test here in setup rather than later on a bad Firebase
        // path.
        token = pref.apitokentext!!
        uid = pref.uid!!
        lead = pref.leadIdtext!!
        order("1")
        Host.drain()
        push("buy", "7")
        // started() removes the "buy" intent from the queue, so tests see only starts after setup
        // and open taken themselves when they need it.
        taken = started()
        Host.drain()
    }

    /**
     * The driver id is fixed to 7, the one bookTrip's "buy" push names; the Firebase Task setValue
     * returns is not awaited here.
     */
    private fun order(status: String) = db.child("trip/$uid/7/orderid/$lead").setValue(status)

    /** A trip push from the server, as Firebase messaging hands it to the app. */
    private fun push(type: String, driver: String, title: String? = "Trip") = Host.runService(Intent("com.google.firebase.MESSAGING_EVENT")
        .setPackage(Host.app.packageName).putExtra("icon", "").putExtra("bedge", "1").putExtra("image", "").putExtra("sound", "default")
        .putExtra("type", type).putExtra("text", "Trip $type").putExtra("driversId", driver).apply { if (title != null) putExtra("title", title) })

    /** The rider's newest trip as the server lists it. */
    private fun trip() = Host.post("Booking/bookInquiryList", mapOf("userType" to "user"), token).getJSONArray(2).getJSONObject(0)

    private fun started(): Intent {
        // Polls with peek, which leaves the intent queued, then takes it off, so consecutive calls
        // return consecutive starts.
        Host.waitUntil { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }
    /**
     * setup runs the activity through create, start and resume with the intent as given; an intent
     * without an explicit component throws at the !!.
     */
    private fun open(intent: Intent): Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    /**
     * Rounds to five decimals so map points compare exactly with literals: 3.157912 becomes
     * round(315791.2) / 1e5 = 3.15791.
     */
    private fun points(list: List<LatLng>) = list.map { Math.round(it.latitude * 1e5) / 1e5 to Math.round(it.longitude * 1e5) / 1e5 }
    private fun markers(map: GoogleMap) = points(map.markers.map { it.position })
    /**
     * The cast throws if R.id.frame holds any fragment other than Fare.
     */
    private fun fare(trip: Activity) = (trip as Current_Trip).supportFragmentManager.findFragmentById(R.id.frame) as Fare

    /** Home's drawer, Your trips: the booked trip's row. */
    private fun tripRow(): View {
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        // Item 1 of the drawer is tapped on its ll_click child, not on the row itself.
        home.list!!.getChildAt(1).findViewById<View>(R.id.ll_click).performClick() // the drawer's "Your trips"
        val list = { home.findViewById<RecyclerView>(R.id.your_trip_list) }
        // The list fills asynchronously; exactly one row is expected, the trip bookTrip made.
        Host.waitUntil { list()?.childCount == 1 }
        // Clears any starts Home queued on its own, so the caller's started() sees only what the
        // row tap opens.
        app.clearNextStartedActivities()
        return list().getChildAt(0).findViewById(R.id.whole)
    }

    /** Tapping [row] opens Trip_Detail with the trip's date, time, places and fare. */
    private fun detailOpensFrom(row: View) {
        row.performClick()
        val detail = Host.next() as Trip_Detail
        // The expected date, time and amount are read back from the server, so the check holds
        // whatever the server stored.
        val booked = trip()
        val fare = "MYR " + booked.getString("amount")
        assertEquals(listOf(booked.getString("serviceDate"), booked.getString("serviceTime"), "KLCC", "Mid Valley", fare, fare),
            detail.run { listOf(date, time, from, to, fares, finalfare).map { it!!.text.toString() } })
    }

    @Test
    fun tripPushesOpenTheirScreenAndNotify() {
        val manager = Host.app.getSystemService(NotificationManager::class.java)
        val notifications = shadowOf(manager)
        // Each push type is paired with the screen its push must start; "cancelled" leads back to
        // Home.
        for ((type, screen) in listOf("buy" to Current_Trip::class, "onGoing" to LiveTrip::class, "completed" to Payment::class, "cancelled" to Home::class)) {
            push(type, "8")
            val opened = started()
            assertEquals(screen.java.name, opened.component!!.className)
            // Only the screens of a trip still under way must carry the pushing driver's id.
            if (type == "buy" || type == "onGoing") assertEquals("8", opened.getStringExtra("driversId"))
            // single() also proves each push leaves exactly one notification, not one more per
            // push.
            assertEquals("Trip $type", notifications.allNotifications.single().extras.getCharSequence("android.text").toString())
        }
        push("Recent", "8") // opens nothing, and its notification leads to Home
        assertEquals(Home::class.java.name, shadowOf(notifications.allNotifications.single().contentIntent).savedIntent.component!!.className)
        // The pushes store the last driver id in the prefs.
        assertEquals("8", pref.driverIdtext)
        // With the tray emptied, the titleless push must add nothing, and it must start nothing
        // either.
        manager.cancelAll()
        push("buy", "8", title = null)
        assertTrue(notifications.allNotifications.isEmpty())
        assertNull(app.nextStartedActivity)
    }

    /**
     * Waits until the newest toast has this text, since the server's answer arrives
     * asynchronously.
     */
    private fun toast(text: String) = Host.waitUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun currentTripShowsDriverTheBookedDistanceTheDriversTimeFareAndRoute() {
        // Opening the screen while Host.offline is in effect must reach Host.toldOffline before
        // the real run below.
        Host.offline { open(taken); Host.toldOffline() }
        // The controller is kept so its lifecycle can be driven to destroy further down.
        val screen = Robolectric.buildActivity(Current_Trip::class.java, taken).setup()
        val trip = screen.get()
        val fare = fare(trip)
        // Waits for both the driver's details and the two route polylines, which arrive
        // separately.
        Host.waitUntil { fare.txt_cus_name!!.text.isNotEmpty() && fare.map?.polylines?.size == 2 }
        // The stub's answer for the time from the rider's fix to the found driver the booking asked about.
        val driver = booking.latlngOne!!
        // Asks the same maps stub, at the maps_api_url system property, the question the booking
        // asked (from fix to the found driver), so the expected ETA text matches whatever that
        // stub answers.
        val matrix = JSONObject(URL(System.getProperty("maps_api_url") + "distancematrix/json?units=imperial&origins=" +
            "${fix.first},${fix.second}&destinations=${driver.latitude},${driver.longitude}").readText())
        val time = matrix.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("duration").getString("text")
        // The fare and final fare both show the server's amount, with the coupon named between
        // them.
        val paid = "MYR " + trip().getString("amount")
        assertEquals(listOf("Hafiz", "WXY 1234", "0198765432", "6 Kms", time, paid, "SAVE10", paid), fare.run {
            listOf(txt_cus_name, txt_reg_num, txt_contact_num, kms, eta, totalfare, couponcodeapplied, finalfare).map { it!!.text.toString() } })
        // Only the pickup and drop markers are on the map at this stage.
        assertEquals(listOf(pickup, drop), markers(fare.map!!))
        val route = fare.map!!.polylines.flatMap { points(it.points) }
        // The two polylines together must start at the pickup and end at the drop.
        assertEquals(listOf(pickup, drop), listOf(route.first(), route.last()))
        trip.onBackPressed()
        // Back is swallowed: Current_Trip stays open while the trip runs.
        assertFalse(trip.isFinishing)
        val locations = { shadowOf(Host.app.getSystemService(LocationManager::class.java)).requestLocationUpdateListeners }
        assertTrue(fare.locationListener in locations()) // no network fix yet
        screen.pause().stop().destroy()
        // Destroying the screen removes its listener from LocationManager.
        assertFalse(fare.locationListener in locations())

        push("buy", "8") // a driver the server holds no car for
        open(started())
        Host.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.msglaert)?.text == "Driver not found" }
    }

    @Test
    fun cancelNeedsAReasonThenCancelsTheBookingWhichThenShowsItsDetailsAndNoLongerHoldsTheSplash() {
        fare(open(taken)).rr_cancel_ride!!.performClick()
        // Tapping cancel stops GPS_Service before ReasonCancelTrip opens.
        assertEquals(GPS_Service::class.java.name, app.nextStoppedService.component!!.className)
        val cancel = Host.next() as ReasonCancelTrip
        assertEquals("7", cancel.driversId)
        cancel.submitcancelrequest!!.performClick()
        // Submitting with no reason picked only toasts and changes nothing.
        assertEquals("Please Select Reason", ShadowToast.getTextOfLatestToast())
        cancel.reason_list!!.getChildAt(0).performClick()
        Host.offline { cancel.submitcancelrequest!!.performClick(); Host.toldOffline() }
        // The offline attempt left the Firebase status at "1".
        assertEquals("1", Host.read("cars/trip/$uid/7/orderid/$lead"))
        cancel.submitcancelrequest!!.performClick()
        assertEquals(Home::class.java.name, started().component!!.className)
        // Status "4" is what a cancel writes.
        assertEquals("4", Host.read("cars/trip/$uid/7/orderid/$lead"))
        order("1")
        cancel.submitcancelrequest!!.performClick() // once more: the server refuses, and the app says so
        toast("This booking can no longer be cancelled")
        assertNull(app.nextStartedActivity)
        // After the refusal the status stays as written, so the app wrote nothing of its own.
        assertEquals("1", Host.read("cars/trip/$uid/7/orderid/$lead"))
        // Puts back "4" so the relaunch below sees a cancelled trip; the server's record gives the
        // reason as "not plan", which the test takes to be the first reason in the list.
        order("4")
        assertEquals(listOf("cancelled", "not plan"), trip().let { listOf(it.getString("status"), it.getString("cancelReason")) })

        detailOpensFrom(tripRow())

        // The app started again from the launcher goes on to Home.
        app.clearNextStartedActivities()
        open(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!)
        // Four seconds lets Splash pass on to the next screen, as in SplashTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(Home::class.java.name, started().component!!.className)
    }

    @Test
    fun liveTripFollowsTheDriver() {
        val driver = db.child("driverDetail/t9")
        // setValue replaces the whole record, so fields not passed, such as bearing, are gone
        // after the write.
        fun at(lat: Double, lng: Double, vararg more: Pair<String, Any>) = driver.setValue(mapOf("lat" to lat, "lng" to lng, "mobile" to "0160000009", *more))
        // Advances the main looper by 1.1 seconds so the screen's pending work on each update can
        // run.
        fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        at(3.14, 101.7, "bearing" to 0)
        try {
            push("onGoing", "t9")
            val screen = Robolectric.buildActivity(LiveTrip::class.java, started()).setup()
            val live = screen.get()
            // Three markers: pickup, drop and the car, added in that order, so index 2 is the car.
            Host.waitUntil { live.map?.polylines?.size == 2 && live.map!!.markers.size == 3 }
            assertEquals(listOf(pickup, drop, 3.14 to 101.7), markers(live.map!!))
            val car = live.map!!.markers[2]
            val moves = listOf(3.141 to 101.701, 3.141 to 101.701, 3.142 to 101.702) // it turns once where it stands
            for ((i, move) in moves.withIndex()) {
                // The second move repeats the first point with bearing 90, so the rotation must
                // change even when the position does not.
                val bearing = if (i == 1) 90 else 45
                at(move.first, move.second, "bearing" to bearing)
                frames()
                assertEquals(listOf(move.first, move.second, bearing.toDouble()), listOf(car.position.latitude, car.position.longitude, car.rotation.toDouble()))
            }
            // The last polyline is the car's track: all three moves, the repeated point included.
            assertEquals(moves, points(live.map!!.polylines.last().points))
            val metres = FloatArray(1).also { Location.distanceBetween(3.141, 101.701, 3.142, 101.702, it) }[0]
            // olddistance is the length of the last move only, within half a metre of
            // Location.distanceBetween.
            assertEquals(metres, live.olddistance, 0.5f)
            at(3.15, 101.71) // no bearing: the update is dropped
            frames()
            assertEquals(moves.last(), car.position.latitude to car.position.longitude)

            live.sharelayout!!.performClick()
            assertEquals(Intent.ACTION_SEND, started().action)
            live.soslayout!!.performClick()
            // SOS dials the mobile number stored in the driver's record.
            assertEquals(listOf(Intent.ACTION_DIAL, "tel:0160000009"), started().let { listOf(it.action, it.dataString) })
            screen.pause().stop().destroy() // a closed screen follows the driver no more
            at(3.143, 101.703, "bearing" to 45)
            frames()
            assertEquals(moves.last(), car.position.latitude to car.position.longitude)
        } finally {
            // Removed in finally so a failed assertion still leaves no t9 record behind.
            driver.removeValue()
        }
    }

    @Test
    fun ratingPostsFeedbackAndClearsTheTrip() {
        // Opened with no intent extras; the trip is still found from the prefs.
        val rating = Robolectric.buildActivity(CustomerRating::class.java).setup().get()
        rating.rr_rating_submit!!.performClick()
        // A missing comment shows an error on the input field and submits nothing.
        assertEquals("Enter Comment", rating.input_comment!!.error)
        rating.ratingbar!!.rating = 4f
        rating.et_rating!!.setText("Smooth ride")
        Host.offline { rating.rr_rating_submit!!.performClick(); Host.toldOffline() }
        rating.rr_rating_submit!!.performClick()
        assertEquals(Home::class.java.name, started().component!!.className)
        // A rating clears the rider's whole trip node in Firebase, and the server marks the trip
        // completed.
        assertNull(Host.read("cars/trip/$uid"))
        assertEquals("completed", trip().getString("status"))

        order("2") // rated already (406): cleared and home all the same
        rating.rr_rating_submit!!.performClick()
        assertEquals(Home::class.java.name, started().component!!.className)
        assertNull(Host.read("cars/trip/$uid"))
    }

    @Test
    fun paymentShowsTheFareAndLeadsToRating() {
        push("completed", "7")
        val payment = open(started())
        // The fare shown on Payment is the server's amount as "MYR " plus the amount.
        assertTrue(Host.texts(payment.window.decorView).contains("MYR " + trip().getString("amount")))
        payment.findViewById<View>(R.id.paymentnext).performClick()
        assertEquals(CustomerRating::class.java.name, started().component!!.className)
        // Moving on to rating finishes Payment, so Back cannot return to it.
        assertTrue(payment.isFinishing)
    }

    @Test
    fun tripRowsOpenTheScreenTheTripIsAtThenItsDetailsOnceRated() {
        val row = tripRow()
        // Status "1" opens Current_Trip and "2" opens LiveTrip, each with driver 7's id.
        for ((status, screen) in listOf("1" to Current_Trip::class, "2" to LiveTrip::class)) {
            order(status)
            row.performClick()
            assertEquals(listOf(screen.java.name, "7"), started().let { listOf(it.component!!.className, it.getStringExtra("driversId")) })
        }
        push("completed", "7")
        open(started()).findViewById<View>(R.id.paymentnext).performClick()
        val rating = open(started()) as CustomerRating
        rating.ratingbar!!.rating = 5f
        rating.et_rating!!.setText("Thanks")
        rating.rr_rating_submit!!.performClick()
        assertEquals(Home::class.java.name, started().component!!.className)
        // Once rated, the same row opens Trip_Detail instead of a trip screen.
        detailOpensFrom(row)
    }

    @Test
    fun launcherReopensTheTripUnderWay() {
        for ((status, screen) in listOf("1" to Current_Trip::class, "2" to LiveTrip::class)) {
            order(status)
            // The launcher runs Splash, which must pass over Home to the screen of the trip's
            // status.
            open(Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            assertEquals(listOf(screen.java.name, "7"), started().let { listOf(it.component!!.className, it.getStringExtra("driversId")) })
        }
    }

    @Test
    fun gpsServiceKeepsUpdatesWhileItRuns() {
        val locations = shadowOf(Host.app.getSystemService(LocationManager::class.java))
        Robolectric.buildActivity(Splash::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Splash itself starts GPS_Service; the test then runs the service from that intent.
        Host.waitUntil { app.peekNextStartedService() != null }
        // startCommand with flags 0 and start id 1.
        val service = Robolectric.buildService(GPS_Service::class.java, app.nextStartedService).create().startCommand(0, 1)
        assertTrue(locations.requestLocationUpdateListeners.contains(service.get().locationListener))
        service.destroy()
        assertFalse(locations.requestLocationUpdateListeners.contains(service.get().locationListener))
    }
}
