/*
 * Robolectric tests of the Home screen. They cover how services appear once a location fix
 * arrives, how pickup and drop come from the place picker or from the reverse-geocoded fix, how
 * nearby drivers of the chosen sub-service show, move and leave, how submit checks the trip and
 * opens ConfirmBooking, and what the drawer rows and header buttons do. Before each test a fresh
 * rider is signed in, fine location is granted and both providers are enabled. open() then sets
 * the cached GPS fix and builds Home. Tests that write to the database or swap Config.getService
 * undo this in finally, so the three seeded drivers and the real service URL stay for the other
 * tests.
 */
package com.meldadex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.firebase.database.FirebaseDatabase
import com.meldadex.Activity.ConfirmBooking
import com.meldadex.Activity.DirectSMile
import com.meldadex.Activity.Home
import com.meldadex.Activity.Profile
import com.meldadex.Controller.Config as AppConfig
import com.meldadex.Util.Pref_Master
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Coordinates the place picker is answered with. Each is also stored in the preferences and
     * used as a marker position.
     */
    private val klcc = 3.1579 to 101.7116
    private val midValley = 3.1176 to 101.6776
    /**
     * A getter, so every use reaches the LocationManager shadow of the current test's application.
     */
    private val locations get() = shadowOf(Host.app.getSystemService(LocationManager::class.java))
    /**
     * The signed-in rider's API token, used when a test posts a booking straight to the server.
     */
    private lateinit var token: String

    /** A fresh rider, logged in on the Login screen, so the server's session check says "yes". */
    @Before
    fun signIn() {
        Host.signedIn()
        token = Pref_Master(Host.app).apitokentext!!
        // Granted up front, so Home can request location updates without asking.
        shadowOf(Host.app).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    /**
     * Setting a cached fix and simulating a live one are both done per provider, so the Location
     * carries the provider it is used for.
     */
    private fun fix(provider: String) = Location(provider).apply { latitude = Host.fix.first; longitude = Host.fix.second }

    private fun open(lastFix: Boolean = true, services: Boolean = true): Home {
        // A null cached fix makes Home wait for a live update before it loads services.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, if (lastFix) fix(LocationManager.GPS_PROVIDER) else null)
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        // The service list loads only after a fix, so the wait is skipped when the caller delivers
        // the fix itself.
        if (services) Host.waitUntil { Host.texts(home.service!!) == listOf("Taxi", "Van") }
        // Drops the activities started while opening, so a test sees only the starts its own taps
        // cause.
        shadowOf(Host.app).clearNextStartedActivities()
        return home
    }

    private fun markers(home: Home) = home.map!!.markers.map { it.position.latitude to it.position.longitude }
    private fun camera(home: Home) = home.map!!.cameraPosition.target.let { it.latitude to it.longitude }

    /** Lets a second pass, drawing each frame as the system does (the drawer slides as it draws). */
    private fun frames(home: Home) {
        val screen = home.window.decorView
        // A bitmap the size of the decor view to draw into; drawing is what moves the drawer in
        // each frame.
        val canvas = Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888))
        // Sixty frames of 16 ms each, about 0.96 s of looper time.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); screen.draw(canvas) }
    }

    /** A device's geocoder (Home makes a new Geocoder for each lookup). */
    @Implements(Geocoder::class)
    class StreetGeocoder {
        /**
         * Every lookup returns one address with the same street line, whatever the coordinates.
         * Only tests that list this class in their shadows use it; elsewhere the lookup finds no
         * address.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
            listOf(Address(Locale.getDefault()).apply { setAddressLine(0, "Jalan Ampang, Kuala Lumpur") })
    }

    @Test
    fun servicesFollowTheFirstFixAndLoadSubServices() {
        val home = open(lastFix = false, services = false) // no cached fix: the network provider's first fix counts
        // Home has registered a listener, because it had no cached fix.
        Host.waitUntil { locations.requestLocationUpdateListeners.isNotEmpty() }
        // The map stays hidden until the first fix.
        assertFalse(home.maplayout!!.isShown)
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER))
        Host.waitUntil { Host.texts(home.service!!) == listOf("Taxi", "Van") }
        // After the fix, the map and the my-location button show, and the camera is on Host.fix.
        assertTrue(home.maplayout!!.isShown && home.myLocationButton!!.isShown && camera(home) == 3.1390 to 101.6869)
        val pickup = listOf(home.chooselocationaddress!!.text.toString(), Pref_Master(Host.app).fromAddressText)
        home.myLocationButton!!.performClick() // the geocoder knows no address here: the pickup stays
        assertEquals(pickup, listOf(home.chooselocationaddress!!.text.toString(), Pref_Master(Host.app).fromAddressText))
        // Tapping a service loads its sub-services from the server.
        Host.row(home.service!!, "Taxi", R.id.service_image).performClick()
        Host.waitUntil { Host.texts(home.subservice!!) == listOf("Economy", "Premium") }

        // A 200 without data (the seed always has services, so a one-reply server answers) shows its message.
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        // The reply holds a status and a message but no data element. A response length of 0 makes
        // the server send the body chunked.
        empty.createContext("/") { x -> x.sendResponseHeaders(200, 0); x.responseBody.use { it.write("[200,\"No services available\"]".toByteArray()) } }
        val real = AppConfig.getService
        // Only the service-list URL is pointed at the local server; every other request still
        // reaches the usual server.
        AppConfig.getService = "http://127.0.0.1:${empty.address.port}/Services/getService"
        try {
            open(services = false)
            // The server's message is shown in the alert dialog's message view.
            Host.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.msglaert)?.text == "No services available" }
        } finally {
            AppConfig.getService = real
            empty.stop(0)
        }
    }

    @Test
    fun closedBeforeTheFirstFixHomeStopsListening() {
        // No cached fix, so Home has to register for live updates.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, null)
        val home = Robolectric.buildActivity(Home::class.java).setup()
        Host.waitUntil { locations.requestLocationUpdateListeners.isNotEmpty() }
        // Taking Home down to destroy before any fix must remove its listener.
        home.pause().stop().destroy()
        assertTrue(locations.requestLocationUpdateListeners.isEmpty())
    }

    @Test
    @Config(shadows = [StreetGeocoder::class])
    fun pickupAndDropComeFromThePickerAndTheFix() {
        val home = open()
        val pref = Pref_Master(Host.app)
        // Picking through the pickup bar sets the pickup.
        Host.pick(home, home.chooseloationdialog!!, "KLCC", klcc)
        home.chooseloationdialog!!.performClick() // a second tap within a second opens nothing more
        assertEquals(null, shadowOf(home).nextStartedActivityForResult)
        Host.pick(home, home.chooselocationdialog2!!, "Mid Valley", midValley)
        assertEquals(listOf("KLCC", "Mid Valley"), listOf(home.chooselocationaddress!!.text.toString(), home.chooselocationaddress2!!.text.toString()))
        // The address and the coordinates are stored as text. The latitude 3.1579 is stored as
        // "3.1579".
        assertEquals(listOf("KLCC", "3.1579", "101.7116", "Mid Valley", "3.1176", "101.6776"), listOf(pref.fromAddressText, pref.fromLocationLatLoc,
            pref.fromLocationLngLoc, pref.toAddressText, pref.toLocationLatLoc, pref.toLocationLngLoc))
        // The markers are pickup then drop, and the camera follows the place picked last.
        assertEquals(listOf(klcc, midValley), markers(home))
        assertEquals(midValley, camera(home))

        home.myLocationButton!!.performClick() // the fix, reverse-geocoded, becomes the pickup
        // The fix latitude 3.1390 is stored as "3.139", because the double is turned to text
        // without its trailing zero.
        assertEquals(listOf("Jalan Ampang, Kuala Lumpur", "Jalan Ampang, Kuala Lumpur", "3.139"),
            listOf(home.chooselocationaddress!!.text.toString(), pref.fromAddressText, pref.fromLocationLatLoc))
        // The pickup marker is drawn again at the fix and now comes after the drop marker.
        assertEquals(listOf(midValley, 3.139 to 101.6869), markers(home))
    }

    @Test
    fun nearbyDriversOfTheChosenSubServiceShowOnceMoveAndLeave() {
        val geoFire = GeoFire(FirebaseDatabase.getInstance().getReference("cars/Taxi/Economy/driverAvailable"))
        val premium = GeoFire(FirebaseDatabase.getInstance().getReference("cars/Taxi/Premium/driverAvailable"))
        val detail = FirebaseDatabase.getInstance().getReference("cars/driverDetail/t1")
        // The writes are not awaited here; the assertions wait for the map instead.
        val done = GeoFire.CompletionListener { _, _ -> }
        geoFire.setLocation("far", GeoLocation(3.3000, 101.6880), done) // 18 km off
        // A Premium driver near the fix must not show while Economy is chosen.
        premium.setLocation("p1", GeoLocation(3.1380, 101.6850), done)
        // The detail node gives driver t1 a status, a position and a bearing. Changing it later
        // must move t1's marker.
        detail.setValue(mapOf("driverstatus" to "1", "lat" to 3.1400, "lng" to 101.6880, "bearing" to 0))
        try {
            val home = open()
            Host.choose(home)
            val seeded = listOf(3.1412 to 101.6865, 3.1365 to 101.6902, 3.1433 to 101.6821)
            // Only the three seeded Economy drivers show, without "far" or p1.
            Host.waitUntil { markers(home).toSet() == seeded.toSet() }
            // Switching to Premium and back again, with time to settle after each switch, checks
            // that only the last chosen sub-service's drivers are added from then on.
            for (sub in listOf("Premium", "Economy")) {
                Host.row(home.subservice!!, sub, R.id.rel_image).performClick()
                Host.settle(500)
            }
            // After the switches, an Economy driver and a Premium driver come online.
            geoFire.setLocation("t1", GeoLocation(3.1400, 101.6880), done)
            premium.setLocation("p2", GeoLocation(3.1395, 101.6875), done)
            // The seeded drivers plus t1, sorted by latitude. p2 is Premium, so it must not be
            // among them.
            val economy = (seeded + (3.14 to 101.688)).sortedBy { it.first }
            Host.waitUntil { markers(home).sortedBy { it.first } == economy }
            Host.settle(500)
            // After settling, the markers are still the same list, so t1 was added only once.
            assertEquals(economy, markers(home).sortedBy { it.first })

            // The existing comment covers this step.
            Host.settle(500) // the live query joins once the first one is ready
            detail.setValue(mapOf("driverstatus" to "1", "lat" to 3.1410, "lng" to 101.6890, "bearing" to 45))
            // 1.1 s of looper time, so the marker update the app posts for the new detail has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
            // Finds t1's marker at its new position, with the two coordinate differences summing
            // to under 1e-9.
            val moved = home.map!!.markers.single { Math.abs(it.position.latitude - 3.141) + Math.abs(it.position.longitude - 101.689) < 1e-9 }
            // The marker's rotation takes the bearing from the detail node, and the marker is
            // flat.
            assertTrue(moved.rotation == 45f && moved.isFlat)

            // Removing t1 from GeoFire removes its marker and leaves the seeded set.
            geoFire.removeLocation("t1", done)
            Host.waitUntil { markers(home).toSet() == seeded.toSet() }
        } finally {
            // Clean-up runs even when an assertion fails, so the extra drivers and the detail node
            // never reach the other tests.
            geoFire.removeLocation("far", done)
            premium.removeLocation("p1", done)
            premium.removeLocation("p2", done)
            detail.removeValue()
        }
    }

    @Test
    fun submitChecksTheTripThenOpensTheFare() {
        val home = open()
        Host.choose(home)
        home.submitlogin!!.performClick()
        // Submitting with no pickup chosen gives a toast.
        assertEquals("Choose pickup location", ShadowToast.getTextOfLatestToast())
        Host.pick(home, home.chooseloationdialog!!, "Pavilion", 3.1490 to 101.7133)
        Host.pick(home, home.chooselocationdialog2!!, "Mid Valley", midValley)
        Host.row(home.subservice!!, "Economy", R.id.rel_image).performClick() // redraws both pins among the drivers
        // Choosing a new pickup replaces the Pavilion marker. The new pickup marker comes after
        // the drop marker.
        Host.pick(home, home.chooseloationdialog!!, "KLCC", klcc)
        // Only the markers at picked places are kept, dropping the driver markers; Pavilion must
        // be gone.
        assertEquals(listOf(midValley, klcc), markers(home).filter { it in listOf(3.1490 to 101.7133, midValley, klcc) })

        shadowOf(Host.app).clearNextStartedActivities()
        home.submitlogin!!.performClick()
        var opened: Intent? = null
        // Checking the trip needs the network, so the test waits for the start.
        Host.waitUntil { opened = shadowOf(Host.app).nextStartedActivity; opened != null }
        assertEquals(ConfirmBooking::class.java.name, opened!!.component!!.className)
        // ConfirmBooking receives the chosen ids and names and the trip distance in km, all as
        // string extras.
        assertEquals(listOf("1", "11", "Taxi", "Economy", "6"), listOf("serviceid", "subserviceid", "servicename", "subservicename", "distance").map { opened!!.getStringExtra(it) })
        assertEquals("11.20", Pref_Master(Host.app).faretext) // 4.00 base + 6 km at 1.20
    }

    @Test
    fun drawerRowsDoWhatTheySay() {
        val home = open()
        val frame = home.findViewById<View>(R.id.frame)
        // tap opens the drawer and lets it slide open. Unless label is null, it then taps that row
        // and lets the drawer close.
        fun tap(label: String?) {
            home.notify_bar!!.performClick()
            frames(home)
            if (label == null) return
            Host.row(home.list!!, label, R.id.ll_click).performClick()
            frames(home)
        }
        tap(null)
        // The drawer rows, in order.
        assertEquals(listOf("Dashboard", "Your trips", "Favourite locations", "Share app", "Legal", "Privacy policy", "Logout"), Host.texts(home.list!!))

        // Offline, both list rows tell the rider there is no internet and close the wait dialog.
        Host.offline { tap("Favourite locations"); Host.toldOffline() }
        Host.offline { tap("Your trips"); Host.toldOffline() }
        tap("Favourite locations") // nothing booked yet: the server's message
        Host.waitUntil { ShadowToast.getTextOfLatestToast() == "No trips found" }
        // Posts a booking straight to the server with the rider's token, so the trips list and the
        // saved locations have an entry.
        Host.post("Booking/bookInquiry", mapOf("serviceId" to "1", "subServiceId" to "11", "pickupPoint" to "KLCC", "dropPoint" to "Mid Valley",
            "pickupLat" to "3.1579", "pickupLan" to "101.7116", "dropLat" to "3.1176", "dropLan" to "101.6776", "distance" to "6", "amount" to "11.20"), token)
        tap("Your trips")
        // The header takes the row's name, and the map is hidden behind the list.
        assertTrue(home.headertext!!.text == "Your trips" && !home.maplayout!!.isShown)
        // The trip shows its pickup, its drop and its amount with the currency.
        Host.waitUntil { Host.texts(frame).containsAll(listOf("KLCC", "Mid Valley", "MYR 11.20")) }
        for (label in listOf("Legal", "Privacy policy")) {
            tap(label)
            // Legal and Privacy policy show the same text under their own headers.
            assertTrue(home.headertext!!.text == label && Host.texts(frame)[0].startsWith("By using this app"))
        }
        tap("Dashboard")
        // Dashboard brings back the booking controls and leaves the frame with no visible text.
        assertTrue(listOf(home.chooseloationdialog!!, home.chooselocationdialog2!!, home.maplayout!!, home.submitlogin!!).all { it.isShown })
        assertEquals(emptyList<String>(), Host.texts(frame))

        tap("Share app")
        // Share app opens DirectSMile, which starts a share chooser. The text of the intent inside
        // the chooser ends with the app's package id.
        assertEquals(DirectSMile::class.java, Host.next().javaClass)
        val chooser = shadowOf(Host.app).nextStartedActivity
        assertTrue(chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=com.meldadex"))

        tap("Favourite locations") // a saved pickup opens Home with it chosen
        Host.row(home.findViewById(R.id.fav_list), "KLCC", R.id.whole).performClick()
        // The saved place opens a new Home with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(shadowOf(Host.app).peekNextStartedActivity().flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val again = Host.next() as Home
        // The new Home places its marker asynchronously.
        Host.waitUntil { again.marker != null }
        // The saved pickup is chosen, it is the only marker, and the camera is on it.
        assertEquals(listOf("KLCC", listOf(klcc), klcc), listOf(again.chooselocationaddress!!.text.toString(), markers(again), camera(again)))
    }

    @Test
    fun headerRestartsOpensProfileAndDrawer() {
        val home = open()
        // This header image restarts Home with FLAG_ACTIVITY_CLEAR_TASK.
        home.imagevozi!!.performClick()
        val restart = shadowOf(home).nextStartedActivity
        assertTrue(restart.component!!.className == Home::class.java.name && restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        home.profilelayout!!.performClick()
        assertEquals(Profile::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.notify_bar!!.performClick()
        // The drawer has to be drawn through its slide before it counts as open.
        frames(home)
        assertTrue(home.mDrawerLayout!!.isDrawerOpen(GravityCompat.START) && home.ridername!!.isShown)
        // The drawer shows the first and last names given at sign-up in Host.signedIn.
        assertEquals("Nur Aziz", home.ridername!!.text.toString())
    }
}
