/*
 * List of IP address details under the key ip_address, empty when the key is absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AllIpAddressesList(
    @Json(name = "ip_address")
    val ipAddress: List<IpAddressDetail> = emptyList()
)
