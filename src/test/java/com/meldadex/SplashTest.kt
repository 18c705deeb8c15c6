/*
 * Checks which screen Splash hands off to: Login when nothing is stored, Home after
 * Host.signedIn(). landsOn builds Splash, lets four seconds of main-looper time pass, and returns
 * the class name of the first activity started.
 */
package com.meldadex

import android.os.Looper
import com.meldadex.Activity.Home
import com.meldadex.Activity.Login
import com.meldadex.Activity.Splash
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private fun landsOn(): String? {
        Robolectric.buildActivity(Splash::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        Host.waitUntil { shadowOf(Host.app).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent that peek only looked at, and a start with no
        // component gives null and fails the assertion.
        return shadowOf(Host.app).nextStartedActivity.component?.className
    }

    @Test
    fun newInstallGoesToLogin() {
        assertEquals(Login::class.java.name, landsOn())
    }

    @Test
    fun storedUserGoesToHome() {
        Host.signedIn()
        assertEquals(Home::class.java.name, landsOn())
    }
}
