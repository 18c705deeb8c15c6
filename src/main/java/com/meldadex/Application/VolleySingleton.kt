/*
 * Registered as the app's Application class, it stores itself in a static holder in onCreate and
 * lazily builds one Volley RequestQueue from the application context. Callers reach it through
 * getInstance(), which is null until onCreate has run, and hand requests to addToRequestQueue.
 */
package com.meldadex.Application

import android.app.Application

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * SingleTone  function is Used for call Api and get Response .
 */
class VolleySingleton : Application() {

    private var requestQueue: RequestQueue? = null

    companion object {
        private var instance: VolleySingleton? = null
        private val TAG = VolleySingleton::class.java.simpleName

        @Synchronized
         fun getInstance(): VolleySingleton? {
            return instance
        }

        private fun setInstance(instance: VolleySingleton?) {
            Companion.instance = instance
        }
    }
    override fun onCreate() {
        super.onCreate()
        // getInstance() returns null until this assignment has run.
        VolleySingleton.setInstance(this)
    }



    private fun getRequestQueue(): RequestQueue? {
        // The queue is built on the first addToRequestQueue call and reused for every later one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        return requestQueue
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        // Every request gets the same tag, the simple class name, so the queue can cancel them all
        // by that one tag.
        request.tag = TAG
        getRequestQueue()?.add(request)
    }


}
