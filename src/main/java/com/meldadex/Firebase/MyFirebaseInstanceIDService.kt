/*
 * Receives instance-ID token refreshes and stores the new token in the public top-level
 * refreshedToken, where any code in the module can read it.
 */
package com.meldadex.Firebase

import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

var refreshedToken: String? = null

class MyFirebaseInstanceIDService : FirebaseInstanceIdService() {

    companion object {
        private val TAG = MyFirebaseInstanceIDService::class.java.simpleName
    }

    override fun onTokenRefresh() {
        super.onTokenRefresh()

        refreshedToken = FirebaseInstanceId.getInstance().token
        sendRegistrationToServer(refreshedToken!!)
    }

    /**
     * Only writes the token to the error log; it is not sent anywhere.
     */
    private fun sendRegistrationToServer(token: String) {
        Log.e(TAG, "sendRegistrationToServer: $token")
    }

}
