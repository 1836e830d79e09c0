/*
 * Three required strings, direction, action and family, plus four optional strings that default to
 * null when absent from the JSON.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateFirewallRulePayload(
    val direction: String,
    val action: String,
    val family: String,
    val protocol: String? = null,
    @Json(name = "destination_port_start") val destinationPortStart: String? = null,
    @Json(name = "destination_port_end") val destinationPortEnd: String? = null,
    val comment: String? = null
)
