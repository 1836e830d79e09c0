/*
 * Wraps a CreateFirewallRulePayload under the JSON key firewall_rule for the generated adapter.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateFirewallRuleRequest(
    @Json(name = "firewall_rule")
    val firewallRule: CreateFirewallRulePayload
)
