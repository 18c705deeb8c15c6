/*
 * Robolectric tests that drive the ConfirmBooking screen after a fresh rider logs in and taps Ride
 * now on Home with a fixed pickup and drop. Each test starts with open(), which goes through
 * Host.signedIn and Host.rideNow. Most tests then call fix(), which delivers a network location so
 * the screen looks for nearby drivers. Assertions read the screen's public fields, the values
 * stored through Pref_Master, the database through GeoFire and Host.read, and the server through
 * Host.post. Tests that change shared state, such as a driver's GeoFire location or Config.OnLine,
 * put it back in finally, so later tests still see the seeded drivers and the offline payment
 * flow.
 */
package com.meldadex

import android.location.LocationManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.FirebaseDatabase
import com.meldadex.Activity.ConfirmBooking
import com.meldadex.Activity.CustomerRating
import com.meldadex.Activity.NoInternet
import com.meldadex.Activity.Payment
import com.meldadex.Activity.ThermalPayment
import com.meldadex.Controller.Config
import com.meldadex.Service.GPS_Service
import com.meldadex.Util.Pref_Master
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BookingTest {
    /**
     * Pickup and drop that rideNow answers the place picker with; the route ends and the markers
     * must match these to within 1e-5 degrees.
     */
    private val pickup = LatLng(3.1340, 101.6860)
    private val drop = LatLng(3.1466, 101.7110)
    /**
     * A getter rather than a stored field, so every read builds a Pref_Master over the current
     * test's application and sees what the app has stored so far.
     */
    private val prefs get() = Pref_Master(Host.app)
    /**
     * Turns a position into a Pair, so marker and camera positions compare with == against plain
     * coordinate pairs.
     */
    private fun LatLng.pair() = latitude to longitude

    /** A fresh rider logs in, and on Home rides from KL Sentral to Bukit Bintang: ConfirmBooking opens. */
    private fun open(): ConfirmBooking {
        Host.signedIn()
        return Host.rideNow("KL Sentral" to pickup.pair(), "Bukit Bintang" to drop.pair())
    }

    /**
     * Uses Host.findDrivers with its default location, Host.fix. That call returns only once three
     * drivers are listed and the book button is shown.
     */
    private fun fix(booking: ConfirmBooking) = Host.findDrivers(booking)

    /**
     * Looks in the most recent dialog Robolectric has recorded. Both the payment chooser and the
     * alert message are read through this.
     */
    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    @Test
    fun routeAndFareShowThenAFixAsksForDrivers() {
        val booking = open()
        val map = booking.map!!
        // The route is drawn asynchronously. A polyline and a zoom beyond 2 show that the camera
        // has been fitted to the route.
        Host.waitUntil { map.polylines.isNotEmpty() && map.cameraPosition.zoom > 2 }
        // Exactly two markers, with the pickup first and the drop second.
        assertEquals(listOf(pickup.pair(), drop.pair()), map.markers.map { it.position.pair() })
        // The camera centres on the midpoint of the two ends: (3.1340 + 3.1466) / 2 = 3.1403 and
        // (101.6860 + 101.7110) / 2 = 101.6985, compared exactly.
        assertEquals((pickup.latitude + drop.latitude) / 2 to (pickup.longitude + drop.longitude) / 2, map.cameraPosition.target.pair())
        assertTrue(map.cameraPosition.zoom in 12f..17f)
        // The first point of the first polyline is checked against the pickup, and the last point
        // of the last polyline against the drop.
        listOf(pickup to map.polylines.first().points.first(), drop to map.polylines.last().points.last()).forEach { (want, got) ->
            assertEquals(want.latitude, got.latitude, 1e-5)
            assertEquals(want.longitude, got.longitude, 1e-5)
        }
        // The total shown is Config.currency followed by the fare Home stored in the preferences
        // before opening this screen.
        assertEquals(listOf("KL Sentral", "Bukit Bintang", Config.currency + prefs.faretext), listOf(booking.chooselocationaddress, booking.chooselocationaddress2, booking.gettotaltext).map { it!!.text.toString() })
        fix(booking)
        // The driver query centres on the device's fix, Host.fix, and not on the chosen pickup.
        assertEquals(GeoLocation(3.1390, 101.6869), booking.geoQuery!!.center)
    }

    @Test
    fun locationGrantedOnTheBookingScreenStartsItsUpdates() {
        Host.signedIn()
        // With located = false, rideNow revokes both location permissions just before Ride now, so
        // ConfirmBooking has to ask for them itself.
        val booking = Host.rideNow("KL Sentral" to pickup.pair(), "Bukit Bintang" to drop.pair(), located = false)
        val locations = shadowOf(Host.app.getSystemService(LocationManager::class.java))
        Host.waitUntil { shadowOf(booking).lastRequestedPermission != null }
        // Until the permission is granted, no location listener may be registered.
        assertTrue(locations.requestLocationUpdateListeners.isEmpty())
        val asked = shadowOf(booking).lastRequestedPermission
        // The shadow application is granted the permissions first, so the screen's own permission
        // check inside the callback agrees with the result array.
        shadowOf(Host.app).grantPermissions(*asked.requestedPermissions)
        booking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size)) // all granted
        // Exactly one listener, so a grant registers updates once and not twice.
        Host.waitUntil { locations.requestLocationUpdateListeners.size == 1 }
    }

    @Test
    fun nearbyDriversShowAndOneLeavingLosesItsMarker() {
        val booking = open()
        // Before any fix, the wait dialog shows and the book button is hidden.
        assertTrue(booking.progressDialog!!.isShowing && !booking.submitlogin!!.isShown)
        fix(booking)
        assertFalse(booking.progressDialog!!.isShowing)
        // The three seeded Economy drivers near the fix, compared as a set because query results
        // can arrive in any order.
        assertEquals(setOf(3.1412 to 101.6865, 3.1365 to 101.6902, 3.1433 to 101.6821), booking.map!!.markers.map { it.position.pair() }.toSet())
        assertEquals(listOf("7", "8", "9"), booking.driverID!!.sorted())
        assertEquals(listOf("driver-token-7", "driver-token-8", "driver-token-9"), booking.dtoken!!.sorted())
        // One city id per found driver, kept in the same list order as driverID.
        assertEquals(listOf("1", "1", "1"), booking.city_Id)
        // This is the same path the app queries for Taxi / Economy, so a write here reaches its
        // live query.
        val geoFire = GeoFire(FirebaseDatabase.getInstance().getReference("cars/Taxi/Economy/driverAvailable"))
        // move waits for GeoFire's completion callback, so the next step never races the write.
        fun move(lat: Double, lng: Double) {
            var done = false
            geoFire.setLocation("9", GeoLocation(lat, lng)) { _, _ -> done = true }
            Host.waitUntil { done }
        }
        try {
            // Moves driver 9 well away from the fix, so it leaves the query and its marker must
            // go.
            move(3.25, 101.80)
            Host.waitUntil { booking.map!!.markers.size == 2 }
            assertFalse(booking.map!!.markers.any { it.position.pair() == 3.1433 to 101.6821 })
            // arrayList keeps the remaining drivers as entries whose value is the driver id.
            assertEquals(listOf("7", "8"), booking.arrayList.map { it.value!! }.sorted())
        } finally {
            // Puts driver 9 back at its seeded spot even if an assertion failed, because other
            // tests expect three drivers.
            move(3.1433, 101.6821)
        }
    }

    @Test
    fun couponNeedsACodeDiscountsAValidOneAndRejectsAnUnknownOne() {
        val booking = open()
        val fare = prefs.faretext!!.toDouble()
        // A code of spaces only counts as no code and sets the field error.
        booking.applytext!!.setText("  ")
        booking.applybtn!!.performClick()
        assertEquals("Enter Code", booking.applytext!!.error)
        booking.applytext!!.setText("SAVE10")
        // While offline the apply request fails, the rider is told, and nothing is stored, so the
        // same code can be applied afterwards.
        Host.offline { booking.applybtn!!.performClick(); Host.toldOffline() }
        booking.applybtn!!.performClick()
        // SAVE10 takes 10% off. For example, a fare of 11.20 becomes 10.08.
        val discounted = "%.2f".format(fare * 0.9)
        Host.waitUntil { booking.gettotaltext!!.text == "MYR $discounted" }
        // The discounted fare replaces the stored fare, and the code is stored with it.
        assertEquals(listOf(discounted, "SAVE10"), listOf(prefs.faretext, prefs.coupontext))
        booking.applytext!!.setText("NOPE")
        booking.applybtn!!.performClick()
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "Invalid coupon code" }
        // An unknown code leaves the stored coupon as an empty string.
        assertEquals("", prefs.coupontext)
    }

    @Test
    fun paymentDialogNeedsAChoiceThenSetsCashOrWallet() {
        val booking = open()
        // With Config.OnLine false, this opens the payment-type AlertDialog. The online test below
        // opens the Payment screen instead.
        booking.paymenttype!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Select with nothing chosen only shows a toast, and the dialog stays open.
        dialogView(R.id.select).performClick()
        assertEquals("Please Select Payment Type", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialogView(R.id.cash).performClick()
        dialogView(R.id.select).performClick()
        assertFalse(dialog.isShowing)
        // Cash is shown as "Cash" but stored as "cod".
        assertEquals(listOf("Cash", "cod"), listOf(booking.paymenttypetext!!.text.toString(), prefs.paymentTypetext))
        assertEquals(View.GONE, booking.logoselect!!.visibility)
        // Opens the dialog again and switches to the wallet, which replaces both the shown and the
        // stored payment type.
        Host.choosePayment(booking, R.id.wallet)
        assertEquals(listOf("Credit - Debit Card", "e-wallet"), listOf(booking.paymenttypetext!!.text.toString(), prefs.paymentTypetext))
    }

    @Test
    fun bookingPostsTheRideNotifiesTheFoundDriversAndThenAsksToWait() {
        val booking = open()
        fix(booking)
        // Booking before a payment type is chosen is refused with a toast.
        booking.submitlogin!!.performClick()
        assertEquals("Please Select Payment Type", ShadowToast.getTextOfLatestToast())
        Host.choosePayment(booking, R.id.cash)
        // Discards services started so far, so the GPS_Service search below only sees starts
        // caused by this booking.
        while (shadowOf(Host.app).nextStartedService != null) {}
        Host.offline { booking.submitlogin!!.performClick(); Host.toldOffline() } // not booked: it can be tried again
        booking.submitlogin!!.performClick()
        // A successful booking stores a lead id and an order id that is "ORD" followed by that
        // lead id.
        Host.waitUntil { prefs.orderIdtext!!.startsWith("ORD") }
        val lead = prefs.leadIdtext!!
        assertEquals("ORD$lead", prefs.orderIdtext)
        // Each found driver gets a trip entry under the rider's uid, the driver id and the lead
        // id, with the value "0".
        Host.waitUntil { listOf("7", "8", "9").all { Host.read("cars/trip/${prefs.uid}/$it/orderid/$lead") == "0" } }
        assertTrue(generateSequence { shadowOf(Host.app).nextStartedService }.any { it.component?.className == GPS_Service::class.java.name })
        // The reply is [status, message, data]. Index 2 is the list of bookings, and this rider's
        // only booking is first.
        val trip = Host.post("Booking/bookInquiryList", mapOf(), prefs.apitokentext).getJSONArray(2).getJSONObject(0)
        assertEquals(listOf(lead, "cod", "KL Sentral", "Bukit Bintang", prefs.faretext), listOf("leadId", "paymentType", "pickupPoint", "dropPoint", "amount").map { trip.getString(it) })
        // The status inside the reply is 409 now that the rider has an open trip.
        assertEquals(409, Host.post("Booking/checkUsertrip", mapOf(), prefs.apitokentext).getInt(0))
        // With a trip already open, Book now shows the wait alert instead of booking again.
        booking.submitlogin!!.performClick()
        assertTrue((dialogView(R.id.msglaert) as TextView).text.startsWith("Wait for driver response"))
    }

    @Test
    fun onlinePaymentScreensOpenWithTheFare() {
        val booking = open()
        fix(booking)
        // Config.OnLine is global. Setting it sends the payment button to Payment and Book now to
        // ThermalPayment, and finally resets it for the other tests.
        Config.OnLine = true
        try {
            booking.paymenttype!!.performClick()
            val payment = Host.next() as Payment
            assertEquals(Config.currency + prefs.faretext, payment.findViewById<TextView>(R.id.paymentfare).text.toString())
            payment.findViewById<View>(R.id.paymentnext).performClick()
            // Continuing from Payment starts CustomerRating and finishes Payment.
            assertEquals(CustomerRating::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
            assertTrue(payment.isFinishing)
            booking.submitlogin!!.performClick()
            val thermal = Host.next() as ThermalPayment
            assertEquals(Config.currency + prefs.faretext, thermal.findViewById<TextView>(R.id.thermalfare).text.toString())
            thermal.findViewById<View>(R.id.thermalok).performClick()
            assertTrue(thermal.isFinishing)
        } finally {
            Config.OnLine = false
        }
        // NoInternet is built on its own. The first visible text on it is the no_internet string.
        val noInternet = Robolectric.buildActivity(NoInternet::class.java).setup().get()
        assertEquals(Host.app.getString(R.string.no_internet), Host.texts(noInternet.window.decorView).first())
        noInternet.findViewById<View>(R.id.nointernetok).performClick()
        assertTrue(noInternet.isFinishing)
    }
}
