/*
 * Describes one service as strings; only status can change after construction.
 */
package com.meldadex.Model

class ServiceModel (
    val serviceId: String,
    val serviceName: String,
    val serviceImage: String,
    var status: String
)
