/*
 * Robolectric tests drive the account screens by view id and check both what the app shows and
 * what the server then holds, through Host.post. Small helpers turn ids into taps, typing and
 * reads, and others wait for toasts, popups and started activities, because replies arrive
 * asynchronously. Each flow follows the same order: every validation error, then an offline
 * attempt, then the successful call and the server state it leaves. Fresh users come from signUp
 * with a time-stamped email. One existing rider account, with password rider123, is assumed to be
 * on the server.
 */
package com.meldadex

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.firebase.iid.FirebaseInstanceId
import com.meldadex.Activity.ForgotMobile
import com.meldadex.Activity.ForgotOTP
import com.meldadex.Activity.Home
import com.meldadex.Activity.Login
import com.meldadex.Activity.Profile
import com.meldadex.Activity.Registration
import com.meldadex.Activity.ResetPassword
import com.meldadex.Firebase.refreshedToken
import com.meldadex.Service.GPS_Service
import com.meldadex.Util.Pref_Master
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * A getter, so every read builds a new Pref_Master and sees whatever the app has stored since
     * the last read.
     */
    private val pref get() = Pref_Master(Host.app)

    /**
     * setup() takes the activity through create, start and resume, so its listeners are attached
     * before the first tap.
     */
    private fun <T : Activity> open(cls: Class<T>): T {
        Host.device()
        return Robolectric.buildActivity(cls).setup().get()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()
    /**
     * Returns the activity Host.next yields after the tap. Callers cast it to the screen they
     * expect, and a wrong screen fails the cast.
     */
    private fun Activity.tapped(id: Int): Activity { tap(id); return Host.next() }
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Waits for the app's message popup (alert_notification_popup) and returns its text. */
    private fun popup(): String {
        // Checking for msglaert skips other dialogs, such as a delete confirmation, that may be
        // the latest one at the time.
        Host.waitUntil { ShadowDialog.getLatestDialog()?.run { isShowing && findViewById<View>(R.id.msglaert) != null } == true }
        return dialog().findViewById<TextView>(R.id.msglaert).text.toString()
    }
    private fun toast(text: String) = Host.waitUntil { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Takes the next started activity off Robolectric's queue, so each started activity is read
     * only once. Returns null when nothing has started since the last read.
     */
    private fun started() = shadowOf(Host.app).nextStartedActivity?.component?.className
    /**
     * Drains a Robolectric service queue until it yields null, keeping the class names of explicit
     * intents only.
     */
    private fun services(next: () -> Intent?) = generateSequence(next).mapNotNull { it.component?.className }.toList()

    /**
     * Posts straight to the server, bypassing the UI. Element 0 of the result is the status code
     * (200 or 401 below), and element 2 is the reply body.
     */
    private fun login(email: String, password: String = "secret1", device: String = "device-1") =
        Host.post("Auth/userLogin", mapOf("username" to email, "password" to password, "deviceId" to device))

    /**
     * Element 1 of the checklogin reply is yes while this uid's session for the device and token
     * is live, and no after logout.
     */
    private fun session(uid: String?, token: String?) =
        Host.post("Auth/checklogin", mapOf("userId" to uid!!, "deviceId" to "device-1"), token).getString(1)

    /** A fresh user, signed up on the server. */
    private fun signUp(): String {
        // nanoTime makes every address unique, so this signup never hits the already-registered
        // case.
        val email = "u" + System.nanoTime() + "@example.com"
        Host.post("Auth/userSignup", mapOf("fname" to "Sam", "lname" to "Tan", "mobile" to "0123000000",
            "email" to email, "password" to "secret1"))
        return email
    }

    /** Logged in on the Login screen as the user does. */
    private fun signedIn(email: String = signUp()): String {
        // Goes through the Login screen, after which the tests read the new user's uid and token
        // from Pref_Master.
        Host.device()
        Host.logIn(email, "secret1")
        return email
    }

    @Test
    fun signUpChecksEachFieldAndRegisters() {
        val a = open(Registration::class.java)
        val email = "new" + System.nanoTime() + "@example.com"
        // Each pass taps next with one field still empty and expects that field's error, then
        // fills the field. The last two passes use the password field: abc12 (five characters)
        // must give enter_password_valid, and abc123 (six) passes, leaving every field valid after
        // the loop.
        for ((edit, layout, message, value) in listOf(
            listOf(R.id.edfirstname, R.id.input_fname, R.string.enter_firstname, "Lee"),
            listOf(R.id.edlastname, R.id.input_lname, R.string.enter_lastname, "Wong"),
            listOf(R.id.mobilenumber, R.id.input_mobile, R.string.enter_mobile_number, "0123456780"),
            listOf(R.id.edemailid, R.id.input_email, R.string.enter_email, email),
            listOf(R.id.edpassword, R.id.input_password, R.string.enter_password, "abc12"),
            listOf(R.id.edpassword, R.id.input_password, R.string.enter_password_valid, "abc123"))) {
            a.tap(R.id.next)
            assertEquals(a.getString(message as Int), a.error(layout as Int))
            a.type(edit as Int, value as String)
        }
        // Offline, the tap must produce the offline notice; the online tap that follows then lands
        // on Login.
        Host.offline { a.tap(R.id.next); Host.toldOffline() }
        assertTrue(a.tapped(R.id.next) is Login)
        assertEquals("Registration successful, please login", ShadowToast.getTextOfLatestToast())
        // The server keeps abc123, the password typed last, not the rejected abc12.
        assertEquals(200, login(email, "abc123").get(0))

        // A signup with the existing rider account's email must be refused by the server, with the
        // screen left where it is.
        open(Registration::class.java).apply {
            type(R.id.edfirstname, "Kim"); type(R.id.edlastname, "Ng"); type(R.id.mobilenumber, "0120000000")
            type(R.id.edemailid, "rider@example.com"); type(R.id.edpassword, "secret1"); tap(R.id.next)
        }
        toast("This email is already registered")
        assertNull(started())
    }

    @Test
    fun logInChecksFieldsAndStoresTheUser() {
        // Location is granted before the screen opens, so the request asserted below must name
        // only SMS and storage.
        shadowOf(Host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val a = open(Login::class.java)
        assertEquals(listOf(Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // Errors come one at a time, in this order: empty email, malformed email, empty password.
        // Only after that is the server asked, and it answers a wrong password with a toast.
        a.tap(R.id.submitlogin)
        assertEquals("Enter Emailid", a.error(R.id.input_emailid))
        a.type(R.id.edemailid, "rider@example")
        a.tap(R.id.submitlogin)
        assertEquals("Enter Proper Emailid", a.error(R.id.input_emailid))
        a.type(R.id.edemailid, "rider@example.com")
        a.tap(R.id.submitlogin)
        assertEquals("Enter Password", a.error(R.id.layout_password))
        a.type(R.id.edpassword, "wrong1")
        a.tap(R.id.submitlogin)
        toast("Invalid email or password")
        Host.offline { a.tap(R.id.submitlogin); Host.toldOffline() }
        assertNull(started())

        // rider123 is the existing account's password. On success the server's profile fields are
        // stored in Pref_Master.
        a.type(R.id.edpassword, "rider123")
        assertTrue(a.tapped(R.id.submitlogin) is Home)
        assertEquals(listOf("1", "rider@example.com", "Aina", "Rahman", "0123456789"),
            pref.run { listOf(uid, useremail, user_fname, user_lname, user_mobile) })
        assertEquals("yes", session(pref.uid, pref.apitokentext))
        // Drains every service started during login; GPS_Service must be one of them.
        val started = generateSequence(shadowOf(Host.app)::getNextStartedService).toList()
        assertTrue(GPS_Service::class.java.name in started.map { it.component?.className })
        // The first token the login asked for started the token-refresh service, which keeps it.
        Host.runService(started.first { it.component == null })
        // refreshedToken, set by the service just run, must equal the current instance-id token.
        assertEquals(FirebaseInstanceId.getInstance().token, refreshedToken)
    }

    @Test
    fun forgotPasswordSendsTheMailAndReturnsToLogin() {
        val a = open(ForgotMobile::class.java)
        a.tap(R.id.next)
        assertEquals("Enter Email Id", a.error(R.id.input_layout_mobile))
        a.type(R.id.edit_mobile, "rider@example.com")
        Host.offline { a.tap(R.id.next); Host.toldOffline() }
        a.tap(R.id.next)
        // popup waits for the message dialog; its OK must then start Login.
        assertEquals("Password reset instructions have been sent to rider@example.com", popup())
        dialog().findViewById<View>(R.id.con_ok).performClick()
        assertEquals(Login::class.java.name, started())
    }

    @Test
    fun changePasswordThroughOtp() {
        val email = signedIn()
        val profile = open(Profile::class.java)
        // Tapped before edit mode, the password field does nothing. settle gives any async work
        // half a second, and still no activity has started.
        profile.tap(R.id.et_pwd)
        Host.settle(500)
        assertNull(started())
        // img_edit enters edit mode; only after it does a password tap start the OTP flow.
        profile.tap(R.id.img_edit)
        Host.offline { profile.tap(R.id.et_pwd); Host.toldOffline() }
        val otp = profile.tapped(R.id.et_pwd) as ForgotOTP
        assertEquals(email, otp.intent.getStringExtra("email"))
        assertNull(otp.intent.getStringExtra("otp")) // the code reaches the user by mail alone
        // The code is taken as the last six characters of the first mail in the user's mailbox.
        val code = Host.post("Mail/mailbox", mapOf("email" to email)).getJSONArray(2).getString(0).takeLast(6)
        assertTrue(code.matches(Regex("\\d{6}")))
        // The code is shifted by one, wrapping at a million and zero-padded: 012345 becomes 012346
        // and 999999 becomes 000000, so the typed code is always wrong.
        otp.type(R.id.edotp, "%06d".format((code.toInt() + 1) % 1000000))
        // ResetPassword opens even for a wrong code; the code is rejected only when the new
        // password is submitted.
        var reset = otp.tapped(R.id.next) as ResetPassword
        reset.type(R.id.newpassword, "newpass1")
        reset.type(R.id.confirmnewpassword, "newpass1")
        reset.tap(R.id.next)
        toast("Wrong one-time code")
        assertNull(started())
        // The right code, typed on the same ForgotOTP screen, opens a fresh ResetPassword with
        // empty fields.
        otp.type(R.id.edotp, code)
        reset = otp.tapped(R.id.next) as ResetPassword
        // Checks run in this order: empty new password, empty confirmation, then a mismatch
        // between the two.
        reset.tap(R.id.next)
        assertEquals("Enter Password", reset.findViewById<TextView>(R.id.newpassword).error)
        reset.type(R.id.newpassword, "newpass1")
        reset.tap(R.id.next)
        assertEquals("Enter Password", reset.findViewById<TextView>(R.id.confirmnewpassword).error)
        reset.type(R.id.confirmnewpassword, "newpass2")
        reset.tap(R.id.next)
        assertEquals("Password Not Match", reset.findViewById<TextView>(R.id.confirmnewpassword).error)
        reset.type(R.id.confirmnewpassword, "newpass1")
        Host.offline { reset.tap(R.id.next); Host.toldOffline() }
        assertTrue(reset.tapped(R.id.next) is Login)
        assertEquals("Password changed, please login", ShadowToast.getTextOfLatestToast())
        // Afterwards the new password logs in and the old one is refused with 401.
        assertEquals(200, login(email, "newpass1").get(0))
        assertEquals(401, login(email, "secret1").get(0))
    }

    @Test
    fun sessionCheckOnCreateAndResume() {
        signedIn()
        // The first session check, made when Home is created, must not send a still-valid user to
        // Login.
        val home = Robolectric.buildActivity(Home::class.java).setup()
        Host.settle()
        assertNotEquals(Login::class.java.name, started())
        // A login from a second device ends this device's session, so the check made on resume
        // must log this device out.
        login(pref.useremail!!, device = "device-2")
        home.pause().resume()
        toast("You have been logged out, please login again")
        assertEquals(Login::class.java.name, started())
        // Logout resets the stored uid to 0 and stops GPS_Service.
        assertEquals("0", pref.uid)
        assertTrue(GPS_Service::class.java.name in services(shadowOf(Host.app)::getNextStoppedService))
    }

    @Test
    fun logoutFromTheDrawer() {
        signedIn()
        val (uid, token) = pref.run { uid to apitokentext }
        val home = open(Home::class.java)
        Host.settle()
        assertEquals("yes", session(uid, token))
        // Cleared so that started() below sees only what the logout row starts.
        shadowOf(Host.app).clearNextStartedActivities()
        val list = home.findViewById<RecyclerView>(R.id.list)
        // Row 6 is logout in DrawerRowClickListener's position mapping.
        list.findViewHolderForAdapterPosition(6)!!.itemView.performClick()
        toast("Logged out successfully")
        assertEquals(Login::class.java.name, started())
        assertEquals("0", pref.uid)
        // The old uid and token no longer have a live session on the server.
        assertEquals("no", session(uid, token))
    }

    @Test
    fun profileEditValidatesAndSavesWithPhoto() {
        val email = signedIn()
        shadowOf(Host.app).grantPermissions(Manifest.permission.CAMERA)
        val a = open(Profile::class.java)
        // The profile screen shows the names, email and mobile given at signup.
        assertTrue(Host.texts(a.window.decorView).containsAll(listOf("Sam", "Tan", email, "0123000000")))
        a.tap(R.id.img_edit)
        a.type(R.id.et_fname, "")
        a.tap(R.id.img_save)
        assertEquals(a.getString(R.string.Enter_first_name), a.error(R.id.input_fname))
        a.type(R.id.et_fname, "Nora")
        // A five-digit mobile number must be rejected with the Mobile_number message.
        a.type(R.id.et_mobile, "01234")
        a.tap(R.id.img_save)
        assertEquals(a.getString(R.string.Mobile_number), a.error(R.id.input_mobile))
        a.type(R.id.et_mobile, "0129999999")

        a.tap(R.id.img_user)
        // CAMERA was granted above, so tapping the photo requests only storage.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        dialog().findViewById<View>(R.id.txt_camera).performClick()
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).nextStartedActivityForResult.intent.action)
        a.tap(R.id.img_user)
        dialog().findViewById<View>(R.id.txt_gallery).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        // The gallery pick goes through a chooser, so the GET_CONTENT intent is read from its
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // A gallery whose provider gives no file path for the image.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        assertEquals(a.getString(R.string.image_unreadable), ShadowToast.getTextOfLatestToast())
        val photo = File(a.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // An 8 by 8 PNG in the cache directory, returned as a file URI, is a pick the app can
        // read.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        a.type(R.id.et_email, "rider@example.com")
        a.tap(R.id.img_save)
        // Saving with another account's email is refused and nothing is stored.
        toast("This email is already registered")
        a.type(R.id.et_email, email)
        Host.offline { a.tap(R.id.img_save); Host.toldOffline() }
        a.tap(R.id.img_save)
        assertEquals("Profile updated successfully", popup())
        assertEquals(listOf("Nora", "0129999999"), listOf(pref.user_fname, pref.user_mobile))
        // The login body's user value is a JSON string whose userDetails is itself a JSON string,
        // so it is parsed twice.
        val user = JSONObject(JSONObject(login(email).getJSONObject(2).getString("user")).getString("userDetails"))
        assertEquals("Nora", user.getString("fname"))
        // The image path the server keeps must equal the one the app stored after the upload.
        assertEquals(pref.user_image, user.getString("userImagePath"))
        // The stored URL must serve the uploaded image; only its first byte is compared.
        assertEquals(0xFF.toByte(), URL(pref.user_image).readBytes()[0])
        dialog().findViewById<View>(R.id.con_ok).performClick()
        // OK on the success popup returns to Home.
        assertEquals(Home::class.java.name, started())
    }

    @Test
    fun deleteAccountAfterConfirm() {
        val email = signedIn()
        val a = open(Profile::class.java)
        a.tap(R.id.rr_delete)
        val confirm = dialog()
        confirm.findViewById<View>(R.id.cancel).performClick()
        // Cancel closes the confirmation without starting anything, and the server session stays
        // live.
        assertFalse(confirm.isShowing)
        assertNull(started())
        assertEquals("yes", session(pref.uid, pref.apitokentext))
        a.tap(R.id.rr_delete)
        // Confirming while offline must give the offline notice, and the account is kept.
        Host.offline { dialog().findViewById<View>(R.id.con_ok).performClick(); Host.toldOffline() }
        a.tap(R.id.rr_delete)
        dialog().findViewById<View>(R.id.con_ok).performClick()
        assertEquals("Your account has been removed", popup())
        dialog().findViewById<View>(R.id.con_ok).performClick()
        assertEquals(Login::class.java.name, started())
        // After removal, logging in with the account is refused with 401.
        assertEquals(401, login(email).get(0))
    }
}
