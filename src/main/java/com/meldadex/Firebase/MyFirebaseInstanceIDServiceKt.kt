@file:JvmName("MyFirebaseInstanceIDServiceKt")

package com.meldadex.Firebase

/**
 * Written by MyFirebaseInstanceIDService.onTokenRefresh; it starts null, so readers must handle
 * null.
 */
var refreshedToken: String? = null
