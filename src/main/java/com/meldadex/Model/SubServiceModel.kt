/*
 * Describes one subservice with its parent service's id and name; status alone stays mutable.
 */
package com.meldadex.Model

class SubServiceModel (
    val serviceId: String,
    val serviceName: String,
    val subServiceId: String,
    val subServiceName: String,
    val subServiceImage: String,
    var status: String,
    val subServiceDesc: String

)
