package com.meldadex

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meldadex.Util.Pref_Master
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The host's part in the tests and the start command: a device id, waiting while Volley and the
 * database stand-in deliver on the main looper, reading what a screen shows, and asking the stub
 * server (Config.app_url) what it now holds.
 */
object Host {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * What a device has before the app's first screen, which Robolectric leaves out: an ANDROID_ID, and
     * the content providers the manifest declares (Picasso's, Firebase's), created at process start.
     */
    fun device(id: String = "device-1") {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
    }

    /** Runs the main looper until [done] holds, giving the app's background requests time to answer. */
    fun waitUntil(seconds: Int = 15, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** Lets the main looper and the app's background requests run for [millis]. */
    fun settle(millis: Long = 2000) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Waits for the next activity the app starts and opens it as the system would. */
    fun next(seconds: Int = 15): Activity {
        var intent: Intent? = null
        waitUntil(seconds) { intent = shadowOf(app).nextStartedActivity; intent != null }
        val cls = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Texts of the visible TextViews (buttons and fields included) under [view], in layout order. */
    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        if (view !is ViewGroup) return own
        return own + (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    /**
     * A fresh rider, signed up and logged in on the stub server from this device, with the details and
     * token in Pref_Master as Login leaves them. Returns the login's data (token, user).
     */
    fun signedIn(): JSONObject {
        device()
        val email = "rider" + System.nanoTime() + "@example.com"
        post("Auth/userSignup", mapOf("fname" to "Nur", "lname" to "Aziz", "mobile" to "0112223333", "email" to email, "password" to "pw123456"))
        val data = post("Auth/userLogin", mapOf("username" to email, "password" to "pw123456", "deviceId" to "device-1")).getJSONObject(2)
        val user = JSONObject(JSONObject(data.getString("user")).getString("userDetails"))
        Pref_Master(app).apply {
            apitokentext = data.getString("token"); uid = user.getString("userId"); useremail = user.getString("email")
            user_mobile = user.getString("mobile"); user_fname = user.getString("fname"); user_lname = user.getString("lname")
            user_status = user.getString("status"); user_image = user.getString("userImagePath")
        }
        return data
    }

    /** Posts a form to the stub server and returns its [status, message, data] reply. */
    fun post(path: String, form: Map<String, String>, token: String? = null): JSONArray {
        val c = URL(System.getProperty("app_url") + path).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        if (token != null) c.setRequestProperty("Authorization", token)
        c.outputStream.use { out ->
            out.write(form.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }.toByteArray())
        }
        return JSONArray(c.inputStream.bufferedReader().readText())
    }
}
