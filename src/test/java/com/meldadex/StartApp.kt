/*
 * Runs as a JUnit test only to get Robolectric's hosted app; it asserts nothing, so it passes
 * unless a step throws, and its result is the printed output.
 */
package com.meldadex

import android.app.Activity
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command (not a test): Robolectric hosts the app as a device would, launches the
 * activity the launcher intent names, lets the splash delay pass, then prints the screen the app
 * lands on and its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Host.device()
        // Both !! fail the run if the manifest names no launcher activity or its intent carries no
        // component.
        val launch = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
        // asSubclass throws ClassCastException when the launcher names a class that is not an
        // Activity.
        val cls = Class.forName(launch.component!!.className).asSubclass(Activity::class.java)
        Robolectric.buildActivity(cls, launch).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val screen = Host.next()
        Host.settle()
        println("Screen: " + screen.javaClass.simpleName)
        Host.texts(screen.window.decorView).forEach { println("  " + it) }
    }
}
