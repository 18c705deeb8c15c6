/*
 * Every field is mutable and has a default, so an instance can be created empty and then filled
 * field by field. Field names such as City_Id and booking_status are kept exactly as they are
 * because they correspond to the record's keys.
 */
package com.meldadex.Model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

/**
 * A driver: either read from a driverTable record (City_Id, TokenId, Driver_Id, positionList,
 * booking_status, bearing, DT) or built for a GeoFire hit (lat, log, its key in value, and its map
 * marker, which is never read from or written to the database).
 */
class Customer {
    var lat: Double = 0.0
    var log: Double = 0.0
    var value: String? = null
    @Transient
    var marker: Marker? = null
    var City_Id: String? = null
    var TokenId: String? = null
    var Driver_Id: String = ""
    /**
     * Starts as an empty list, although the type also allows null.
     */
    var positionList: ArrayList<LatLng>? = ArrayList()
    var booking_status: String? = null
    var bearing: String? = null
    var DT: String? = null
}
