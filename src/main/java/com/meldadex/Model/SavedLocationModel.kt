/*
 * Holds a pickup point plus pickupLat and pickupLan, all immutable strings.
 */
package com.meldadex.Model

class SavedLocationModel (
    val pickupPoint: String,
    val pickupLat: String,
    val pickupLan: String
)
