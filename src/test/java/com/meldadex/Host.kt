/*
 * Shared helpers for the Robolectric tests. Everything runs on the test thread, so waiting means
 * polling: waitUntil and settle idle the main looper and sleep briefly, letting replies from
 * background threads be posted and run. The user-step helpers build on each other: signedIn calls
 * device, post and logIn, which ends in drain; rideNow calls choose, pick, drain and next; bookNow
 * calls choosePayment and read. They share the Robolectric application, its queues of started
 * activities and services (which drain and next take from), the shadow LocationManager, and, in
 * offline, JVM-wide proxy properties. device must run before any screen, and signedIn before
 * rideNow, because Home needs the stored rider and token.
 */
package com.meldadex

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.ProgressDialog
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.meldadex.Activity.ConfirmBooking
import com.meldadex.Activity.Home
import com.meldadex.Activity.Login
import com.meldadex.Util.Pref_Master
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * The host's part in the tests and the start command: a device id, waiting while Volley and the
 * database stand-in deliver on the main looper, reading what a screen shows, asking the stub
 * server (Config.app_url) and the database what they now hold, and the user's steps that several
 * tests share (log in, Ride now, find drivers, Book now).
 */
object Host {
    /**
     * A getter, because Robolectric makes a new application for each test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * What a device has before the app's first screen, which Robolectric leaves out: an ANDROID_ID, and
     * the content providers the manifest declares (Picasso's, Firebase's), created at process start.
     */
    fun device(id: String = "device-1") {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)
        // Each declared provider class is loaded and attached under its authority. A null provider
        // list attaches nothing.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
    }

    /** Runs the main looper until [done] holds, giving the app's background requests time to answer. */
    fun waitUntil(seconds: Int = 15, done: () -> Boolean) {
        // A wall-clock deadline, 15 s by default.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            // idle runs every task already posted to the main looper, then the condition is
            // checked. The sleep gives background threads time to post their replies.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The condition is checked before the deadline, so a condition that holds right at
            // timeout still passes. A timeout throws AssertionError, so the test fails like an
            // assertion.
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Lets the main looper and the app's background requests run for [millis]. */
    fun settle(millis: Long = 2000) {
        // No condition to meet: tests use this to let time pass and then show that something did
        // not happen.
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits for the next activity the app starts and opens it as the system would. */
    fun next(seconds: Int = 15): Activity {
        var intent: Intent? = null
        // Taking the intent removes it from the application's queue of started activities.
        waitUntil(seconds) { intent = shadowOf(app).nextStartedActivity; intent != null }
        val cls = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        // Built with the same intent, so its extras reach the new activity. setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Texts of the visible TextViews (buttons and fields included) under [view], in layout order. */
    fun texts(view: View): List<String> {
        // isShown is false for a hidden view or one under a hidden ancestor, so the whole subtree
        // is skipped.
        if (!view.isShown) return emptyList()
        // Blank texts are left out, so empty fields do not appear in the list.
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        if (view !is ViewGroup) return own
        // Depth first, with the parent's text before its children's and children in index order.
        return own + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    /** Logs in on the Login screen as the user does; Login stores the rider and opens Home. */
    fun logIn(email: String, password: String) {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<TextView>(R.id.edemailid).text = email
        login.findViewById<TextView>(R.id.edpassword).text = password
        login.findViewById<View>(R.id.submitlogin).performClick()
        // Pops started activities until Home appears. any stops at the first match, and drain
        // clears whatever is left.
        waitUntil { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == Home::class.java.name } }
        drain()
    }

    /** Forgets the activities and services the app has started so far. */
    fun drain() {
        shadowOf(app).clearNextStartedActivities()
        // Each call pops one started service, so the empty loop body runs until the queue is
        // empty.
        while (shadowOf(app).nextStartedService != null) {}
    }

    /** A fresh rider, signed up on the stub server from this device and logged in on the Login screen. */
    fun signedIn() {
        device()
        // nanoTime makes the email new on every call, so each test signs up its own rider on the
        // shared server.
        val email = "rider" + System.nanoTime() + "@example.com"
        post("Auth/userSignup", mapOf("fname" to "Nur", "lname" to "Aziz", "mobile" to "0112223333", "email" to email, "password" to "pw123456"))
        logIn(email, "pw123456")
    }

    /** Where the device is: beside the seeded drivers. */
    val fix = 3.1390 to 101.6869

    /** The row of [list] that shows [text], once it does, and its view [id]. */
    fun row(list: RecyclerView, text: String, id: Int): View {
        var found: View? = null
        // Only rows attached to the RecyclerView are searched, so the wait lasts until the list
        // has loaded and laid out a row showing the text.
        waitUntil { found = (0 until list.childCount).map(list::getChildAt).firstOrNull { text in texts(it) }; found != null }
        return found!!.findViewById(id)
    }

    /** Taps Taxi, then Economy, on Home. */
    fun choose(home: Home) {
        row(home.service!!, "Taxi", R.id.service_image).performClick()
        row(home.subservice!!, "Economy", R.id.rel_image).performClick()
    }

    /** Taps an address bar a second after the last tap and answers the place picker as the user picks. */
    fun pick(home: Home, bar: View, name: String, at: Pair<Double, Double>) {
        // Advances the looper clock by a second, so this tap gets past Home's guard against a
        // second tap within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        bar.performClick()
        val asked = shadowOf(home).nextStartedActivityForResult
        // The bar must start the place picker for a result.
        assertEquals(PlaceAutocomplete.ACTION_PICK_PLACE, asked.intent.action)
        // Delivered through onActivityResult with the name, latitude and longitude extras the
        // picker returns.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra(PlaceAutocomplete.EXTRA_NAME, name)
            .putExtra(PlaceAutocomplete.EXTRA_LAT, at.first).putExtra(PlaceAutocomplete.EXTRA_LNG, at.second))
    }

    /**
     * The signed-in rider, its device at [fix] with location on, opens Home, chooses Taxi / Economy,
     * picks [from] and [to] and taps Ride now (having taken location away unless [located]): the
     * ConfirmBooking that the app opens.
     */
    fun rideNow(from: Pair<String, Pair<Double, Double>>, to: Pair<String, Pair<Double, Double>>, located: Boolean = true): ConfirmBooking {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // A cached GPS fix, so Home has a location at once.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = fix.first; longitude = fix.second })
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        choose(home)
        pick(home, home.chooseloationdialog!!, from.first, from.second)
        pick(home, home.chooselocationdialog2!!, to.first, to.second)
        // Clears earlier starts, so next returns the ConfirmBooking that Ride now opens.
        drain()
        // Revoked only after Home is set up, so ConfirmBooking is the screen that finds the
        // permission missing.
        if (!located) shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        home.submitlogin!!.performClick()
        return next() as ConfirmBooking
    }

    /** The device's network fix [at] reaches ConfirmBooking; waits until the found drivers show the book button. */
    fun findDrivers(booking: ConfirmBooking, at: Pair<Double, Double> = fix) {
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // A simulated network fix is delivered to every listener registered for that provider.
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = at.first; longitude = at.second })
        // Three is the number of seeded drivers near the default fix.
        waitUntil { booking.submitlogin!!.isShown && booking.driverID!!.size == 3 }
    }

    /** Chooses [choice] (R.id.cash or R.id.wallet) in ConfirmBooking's payment dialog. */
    fun choosePayment(booking: ConfirmBooking, choice: Int) {
        booking.paymenttype!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
        // The choice and the select button are both in the dialog just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.select).performClick()
    }

    /** Cash, then Book now: waits until the server has the booking and its found drivers are asked. */
    fun bookNow(booking: ConfirmBooking) {
        choosePayment(booking, R.id.cash)
        booking.submitlogin!!.performClick()
        val prefs = Pref_Master(app)
        waitUntil { prefs.orderIdtext!!.startsWith("ORD") }
        // Every found driver must have its trip entry under the new lead id with the value "0".
        waitUntil { booking.driverID!!.all { read("cars/trip/${prefs.uid}/$it/orderid/${prefs.leadIdtext}") == "0" } }
    }

    /** The database's value at [path]. */
    fun read(path: String): Any? {
        // The "unread" marker tells a value not yet delivered apart from a null one (no node at
        // the path). If the read is cancelled, the marker stays and waitUntil times out.
        var value: Any? = "unread"
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(s: DataSnapshot) { value = s.value }
            override fun onCancelled(e: DatabaseError) {}
        })
        waitUntil { value != "unread" }
        return value
    }

    /** Runs the service the system picks for [intent]: created, then started with it. */
    fun runService(intent: Intent) = Robolectric.buildService(Class.forName(app.packageManager.resolveService(intent, 0)!!
        .serviceInfo.name).asSubclass(Service::class.java), intent).create().startCommand(0, 1)

    /**
     * The device without a network while [steps] run: every HTTP connection goes through a proxy
     * that is not there. [steps] wait for what the app does about it.
     */
    fun offline(steps: () -> Unit) {
        val proxy = mapOf("http.proxyHost" to "127.0.0.1", "http.proxyPort" to ServerSocket(0).use { it.localPort }.toString(), "http.nonProxyHosts" to "")
        proxy.forEach { (key, value) -> System.setProperty(key, value) }
        // Clears earlier toasts, so toldOffline only sees toasts raised by steps.
        ShadowToast.reset()
        // The properties are cleared even when steps fail, so later HTTP connections go direct
        // again.
        try { steps() } finally { proxy.keys.forEach { System.clearProperty(it) } }
    }

    /** What the app tells the user when the server cannot be reached, as the last toast, with its wait dialog closed. */
    fun toldOffline() = waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.no_internet) &&
        (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing != true }

    /** Posts a form to the stub server and returns its [status, message, data] reply. */
    fun post(path: String, form: Map<String, String>, token: String? = null): JSONArray {
        val c = URL(System.getProperty("app_url") + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The token goes into the Authorization header as it is.
        if (token != null) c.setRequestProperty("Authorization", token)
        // Values are URL-encoded as UTF-8; keys are sent as given.
        c.outputStream.use { out ->
            out.write(form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray())
        }
        // For an HTTP status of 400 or above, getInputStream throws an IOException. The statuses
        // the tests check are the ones inside the JSON reply.
        return JSONArray(c.inputStream.bufferedReader().readText())
    }
}
