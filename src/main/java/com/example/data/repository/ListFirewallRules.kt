/*
 * Lists a server's firewall rules, unwrapping the nested response down to the rule list. Failures
 * become an Exception whose message comes from HumanReadableError.parse.
 */
package com.example.data.repository

import com.example.data.model.FirewallRuleItem
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

internal suspend fun listFirewallRules(token: String, uuid: String): Result<List<FirewallRuleItem>> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.listFirewallRules(uuid)
        Result.success(res.firewallRules.firewallRule)
    } catch (e: Exception) {
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
