/*
 * Holds the items under JSON key ip_address, an empty list when that key is absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerIpAddressesWrapper(
    @Json(name = "ip_address")
    val ipAddress: List<ServerIpAddressItem> = emptyList()
)
