/*
 * Keeps per-user and per-trip values as strings in the app's default SharedPreferences. Each
 * public property pairs a private key name with a private default of "0". Its getter reads that
 * key and its setter writes it through a fresh editor. A missing key and a stored "0" therefore
 * read back the same way. Any number of instances share one default preferences file, and
 * clear_pref wipes it so that every property reads "0" again.
 */
package com.meldadex.Util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The context is only used in init to look up the default preferences; no other member reads it.
 */
class Pref_Master(internal var context: Context) {
    /**
     * Assigned once in init and dereferenced with !! by every accessor, so setting it to null from
     * outside makes every later read or write throw.
     */
    var pref: SharedPreferences? = null
    /**
     * Holds only the editor from the most recent setter call; each setter replaces it before use,
     * so no pending edits carry over between properties.
     */
    var editor: SharedPreferences.Editor? = null

    /**
     * Each str_ constant is the preference key, and the field after it is the value returned when
     * that key is absent. For example, reading uid before anything was saved yields "0".
     */
    private val str_user_id = "uid"
    private val user_id: String? = "0"

    private val str_email = "email"
    private val email: String? = "0"

    private val str_mobile = "mobile"
    private val mobile: String? = "0"

    private val str_fname = "fname"
    private val fname: String? = "0"

    private val str_lname = "lname"
    private val lname: String? = "0"

    private val str_status = "status"
    private val status: String? = "0"

    private val str_userImagePath = "userImagePath"
    private val userImagePath: String? = "0"

    private val str_fromAddress = "fromAddress"
    private val fromAddress: String? = "0"

    private val str_toAddress = "toAddress"
    private val toAddress: String? = "0"

    private val str_fromLocationLat = "fromLocationLat"
    private val fromLocationLat: String? = "0"

    private val str_fromLocationLng = "fromLocationLng"
    private val fromLocationLng: String? = "0"

    private val str_toLocationLat = "toLocationLat"
    private val toLocationLat: String? = "0"

    private val str_toLocationLng = "toLocationLng"
    private val toLocationLng: String? = "0"

    private val str_fare = "fare"
    private val fare: String? = "0"

    private val str_apitoken = "apitoken"
    private val apitoken: String? = "0"

    private val str_distance = "distance"
    private val distance: String? = "0"

    private val str_time = "time"
    private val time: String? = "0"

    private val str_coupon = "coupon"
    private val coupon: String? = "0"

    private val str_leadId = "leadId"
    private val leadId: String? = "0"

    private val str_orderId = "orderId"
    private val orderId: String? = "0"

    private val str_driverId = "driverId"
    private val driverId: String? = "0"

    private val str_paymentType = "paymentType"
    private val paymentType: String? = "0"

    private val str_imagebase = "imagebase"
    private val imagebase: String? = "0"

    /**
     * Named with a _default suffix because the public property below already uses the name
     * fb_check.
     */
    private val str_fb_check = "fb_check"
    private val fb_check_default: String? = "0"

    private val str_acess_Token = "acess_Token"
    private val acess_Token_default: String? = "0"

    /**
     * Without this lookup pref would stay null and the first accessor call would throw at pref!!.
     */
    init {
        pref = PreferenceManager.getDefaultSharedPreferences(this.context)
    }


    /**
     * Every property below follows the same pattern as this one. The getter calls getString(key,
     * default), and the setter opens an editor, puts the string and applies it. Passing null to a
     * setter removes the key, so the next read returns "0" rather than null.
     */
    var uid: String?
        get() = pref!!.getString(str_user_id, user_id)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_user_id, name)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. A read on the same preferences right after the setter already sees the
            // new value, but no error from the disk write reaches the caller.
            editor!!.apply()
        }


    var useremail: String?
        get() = pref!!.getString(str_email, email)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_email, name)
            editor!!.apply()
        }

    var user_mobile: String?
        get() = pref!!.getString(str_mobile, mobile)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_mobile, name)
            editor!!.apply()
        }

    var user_fname: String?
        get() = pref!!.getString(str_fname, fname)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_fname, name)
            editor!!.apply()
        }

    var user_lname: String?
        get() = pref!!.getString(str_lname, lname)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_lname, name)
            editor!!.apply()
        }

    var user_status: String?
        get() = pref!!.getString(str_status, status)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_status, name)
            editor!!.apply()
        }


    var user_image: String?
        get() = pref!!.getString(str_userImagePath, userImagePath)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_userImagePath, name)
            editor!!.apply()
        }

    /**
     * Address text is kept as plain strings; nothing here checks its format.
     */
    var fromAddressText: String?
        get() = pref!!.getString(str_fromAddress, fromAddress)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_fromAddress, name)
            editor!!.apply()
        }

    var toAddressText: String?
        get() = pref!!.getString(str_toAddress, toAddress)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_toAddress, name)
            editor!!.apply()
        }

    /**
     * Coordinates are stored as strings, not as numbers. A caller that parses one gets "0" when it
     * was never set, which parses as 0.0 rather than signalling an absent location.
     */
    var fromLocationLatLoc: String?
        get() = pref!!.getString(str_fromLocationLat, fromLocationLat)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_fromLocationLat, name)
            editor!!.apply()
        }

    var fromLocationLngLoc: String?
        get() = pref!!.getString(str_fromLocationLng, fromLocationLng)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_fromLocationLng, name)
            editor!!.apply()
        }

    var toLocationLatLoc: String?
        get() = pref!!.getString(str_toLocationLat, toLocationLat)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_toLocationLat, name)
            editor!!.apply()
        }

    var toLocationLngLoc: String?
        get() = pref!!.getString(str_toLocationLng, toLocationLng)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_toLocationLng, name)
            editor!!.apply()
        }


    /**
     * Fare, distance and time are strings too, so any arithmetic on them needs parsing by the
     * caller; an unset value reads as "0".
     */
    var faretext: String?
        get() = pref!!.getString(str_fare, fare)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_fare, name)
            editor!!.apply()
        }

    /**
     * Stored like every other field, in the same default preferences with no separate handling.
     */
    var apitokentext: String?
        get() = pref!!.getString(str_apitoken, apitoken)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_apitoken, name)
            editor!!.apply()
        }

    var distancetext: String?
        get() = pref!!.getString(str_distance, distance)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_distance, name)
            editor!!.apply()
        }

    var timetext: String?
        get() = pref!!.getString(str_time, time)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_time, name)
            editor!!.apply()
        }

    var coupontext: String?
        get() = pref!!.getString(str_coupon, coupon)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_coupon, name)
            editor!!.apply()
        }


    /**
     * Lead, order and driver identifiers use the same "0" default, so "0" also stands for no
     * identifier saved yet.
     */
    var leadIdtext: String?
        get() = pref!!.getString(str_leadId, leadId)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_leadId, name)
            editor!!.apply()
        }

    var orderIdtext: String?
        get() = pref!!.getString(str_orderId, orderId)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_orderId, name)
            editor!!.apply()
        }

    var driverIdtext: String?
        get() = pref!!.getString(str_driverId, driverId)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_driverId, name)
            editor!!.apply()
        }


    var paymentTypetext: String?
        get() = pref!!.getString(str_paymentType, paymentType)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_paymentType, name)
            editor!!.apply()
        }

    var imagebasetext: String?
        get() = pref!!.getString(str_imagebase, imagebase)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_imagebase, name)
            editor!!.apply()
        }

    /**
     * Works like the other properties: "0" comes back until a value is stored.
     */
    var fb_check: String?
        get() = pref!!.getString(str_fb_check, fb_check_default)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_fb_check, name)
            editor!!.apply()
        }

    /**
     * Kept under the key acess_Token, so a reader of the raw preferences file must use that exact
     * spelling.
     */
    var acess_Token: String?
        get() = pref!!.getString(str_acess_Token, acess_Token_default)
        set(name) {
            editor = pref!!.edit()
            editor!!.putString(str_acess_Token, name)
            editor!!.apply()
        }


    /**
     * Clears every key in the default preferences file, including any written outside this class,
     * and applies in the background. Afterwards each getter falls back to its "0" default.
     */
    fun clear_pref() {
        pref!!.edit().clear().apply()
    }


}
