/*
 * Envelope holding the IP address list under the required key ip_addresses.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AllIpAddressesWrapper(
    @Json(name = "ip_addresses")
    val ipAddresses: AllIpAddressesList
)
