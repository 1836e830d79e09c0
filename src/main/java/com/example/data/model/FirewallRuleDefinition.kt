/*
 * Plain firewall rule that defaults to inbound, accept and IPv4; protocol and port range are
 * optional.
 */
package com.example.data.model

data class FirewallRuleDefinition(
    val direction: String = "in",
    val action: String = "accept",
    val family: String = "IPv4",
    val protocol: String? = null,
    val dstPortStart: String? = null,
    val dstPortEnd: String? = null,
    val comment: String = ""
)
