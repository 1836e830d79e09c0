/*
 * Moshi-serialized firewall rule in which every field is nullable with a null default, so a
 * missing JSON key leaves that field null; port and source address fields map to snake_case JSON
 * names.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirewallRuleItem(
    val position: Int? = null,
    val direction: String? = null,
    val action: String? = null,
    val family: String? = null,
    val protocol: String? = null,
    @Json(name = "destination_port_start") val destinationPortStart: String? = null,
    @Json(name = "destination_port_end") val destinationPortEnd: String? = null,
    @Json(name = "source_address_start") val sourceAddressStart: String? = null,
    @Json(name = "source_address_end") val sourceAddressEnd: String? = null,
    val comment: String? = null
)
