/*
 * Callback contract that hands one driver id string to its implementer.
 */
package com.meldadex.Interface

interface sendData {
    fun onSubselect(driverId : String)
}
