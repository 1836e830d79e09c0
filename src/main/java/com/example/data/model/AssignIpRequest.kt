/*
 * Wraps an AssignIpPayload under the JSON key ip_address.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssignIpRequest(
    @Json(name = "ip_address")
    val ipAddress: AssignIpPayload
)
