package com.meldadex.Controller

import java.util.regex.Pattern

/***
 * Config function is used for all api's declaration is here.....
 */
object Config {
     /**
      * The URLs below are built from this value once, when the object is first used. Changing it
      * later does not change them.
      */
     var app_url = System.getProperty("app_url") ?: "https://ridebooking.example/api/"

     /**
      * Base of the Google web services (directions, distance matrix) that the app calls by URL.
      */
     var maps_api_url = System.getProperty("maps_api_url") ?: "https://maps.googleapis.com/maps/api/"


     var dbname : String = "cars"
     var signup : String = app_url+"Auth/userSignup"
     var login : String = app_url+"Auth/userLogin"
     var CheckLogin : String = app_url+"Auth/checklogin"
     var getService : String = app_url+"Services/getService"
     var getSubService : String = app_url+"Services/getSubService"
     var getRates : String = app_url+"Auth/getRates"
     var checkUsertrip : String = app_url+"Booking/checkUsertrip"
     var bookInquiry : String = app_url+"Booking/bookInquiry"
     var verifyCoupon : String = app_url+"Plans/verifyCoupon"
     var sendNotification : String = app_url+"Booking/sendNotification"
     var notificationConfirm : String = app_url +"Booking/notificationTrip1"
     var logout : String = app_url+"Partners/logout"
     var cancelBookingService : String  = app_url+"Booking/cancelBookingService"
     var updateprofile : String  = app_url+"Auth/updateProfile"
     var deleteaccount : String  = app_url+"Partners/removeAccount"
     var serviceInquiryFeedback : String  = app_url+"Booking/serviceInquiryFeedback"
     var forgotPassword : String  = app_url+"Auth/forgotPassword"
     var forgotPassword1 : String  = app_url+"Auth/forgotPassword1"
     var bookInquiryList : String  = app_url+"Booking/bookInquiryList"
     var carData : String  = app_url+"Booking/driversCars"
     var changePassword : String  = app_url+"Auth/changePassword"
     /**
      * Uses the same endpoint as serviceInquiryFeedback.
      */
     var addrating : String  = app_url+"Booking/serviceInquiryFeedback"
     /**
      * The trailing space lets the code put it straight before an amount, as in "MYR 12.50".
      */
     var currency : String  = "MYR "


    fun isValidEmailAddress(emailAddress: String): Boolean {
        val ePattern = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$"
        val p = Pattern.compile(ePattern)
        val m = p.matcher(emailAddress)
        return m.find()
    }

     /**
      * ConfirmBooking's driver lookups: firebaseDatabase is the database root (its driverTable
      * holds the driver records) and geoFire locates a driver by id in driverTable. Made on first use.
      */
     class Database(val firebaseDatabase: com.google.firebase.database.DatabaseReference, val geoFire: com.firebase.geofire.GeoFire)
     val mDatabase: Database by lazy {
          val root = com.google.firebase.database.FirebaseDatabase.getInstance().getReference(dbname)
          Database(root, com.firebase.geofire.GeoFire(root.child("driverTable")))
     }
     /**
      * The rider's city: ConfirmBooking asks a distance only of drivers whose City_Id is this. Bookings
      * send cityId "1".
      */
     var city_Id : String = "1"
     /**
      * Id of the driver ConfirmBooking.live last located.
      */
     var key : String = ""
     /**
      * Driver that ConfirmBooking.live follows; empty follows none.
      */
     var driverlivetrack : String = ""
     /**
      * While false, ConfirmBooking's book button and payment row book and choose the payment type on
      * that screen; while true they open ThermalPayment and Payment.
      */
     var OnLine : Boolean = false
     /**
      * Trip distance (in the unit of the distance extra) that the stored base fare covers.
      */
     var miles : Double = 5.0
     /**
      * Country code of the rider's last geocoded address.
      */
     var countryCode : String? = null

}
