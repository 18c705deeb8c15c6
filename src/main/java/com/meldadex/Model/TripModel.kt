/*
 * Holds one order's time, date and id fixed, while from, to and amount stay mutable.
 */
package com.meldadex.Model

class TripModel(
    val serviceTime: String,
    val serviceDate: String,
    val orderId: String,
    var from: String,
    var to: String,
    var amount: String
)
