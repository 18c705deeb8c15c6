package com.meldadex.Activity

import android.content.Context
import android.content.Intent
import android.util.Log

import com.meldadex.Service.GPS_Service

/**
 * Builds an intent that targets GPS_Service for the given context. It does not start the service.
 */
internal object LogoutIntentFactory : (Context) -> Intent {
    override fun invoke(c: Context): Intent {
        Log.e("start command", "::")
        return Intent(c, GPS_Service::class.java)
    }
}
