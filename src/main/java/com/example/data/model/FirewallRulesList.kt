/*
 * Holds the firewall_rule array of rule items, empty when the key is absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirewallRulesList(
    @Json(name = "firewall_rule")
    val firewallRule: List<FirewallRuleItem> = emptyList()
)
