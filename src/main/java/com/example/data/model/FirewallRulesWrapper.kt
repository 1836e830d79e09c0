/*
 * Wraps a FirewallRulesList under the required firewall_rules JSON key.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FirewallRulesWrapper(
    @Json(name = "firewall_rules")
    val firewallRules: FirewallRulesList
)
