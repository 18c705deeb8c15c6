/*
 * Callback contract carrying a chosen subservice's ids and names alongside its parent service's.
 */
package com.meldadex.Interface

interface SubCategories {
    fun onSubselect(
        serviceId: String,
        subServiceId: String,
        servicename: String,
        subservicename: String
    )
}
