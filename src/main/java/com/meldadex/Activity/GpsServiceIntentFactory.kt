/*
 * Each call logs a marker line and returns a new explicit intent naming GPS_Service. The caller
 * can pass that intent to start or stop the service.
 */
package com.meldadex.Activity

import android.content.Context
import android.content.Intent
import android.util.Log

import com.meldadex.Service.GPS_Service

/**
 * Builds an intent that targets GPS_Service for the given context. It does not start the service.
 */
internal object GpsServiceIntentFactory : (Context) -> Intent {
    override fun invoke(context: Context): Intent {
        Log.e("start command", "::")
        return Intent(context, GPS_Service::class.java)
    }
}
