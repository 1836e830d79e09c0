/*
 * Copies a firewall rule definition into a request payload and sends it to the UpCloud API for the
 * given uuid. Success, an error response and a thrown exception each end up in the returned
 * Result, so callers never see an exception.
 */
package com.example.data.repository

import com.example.data.model.CreateFirewallRulePayload
import com.example.data.model.CreateFirewallRuleRequest
import com.example.data.model.FirewallRuleDefinition
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

suspend fun createFirewallRule(
    token: String, 
    rule: FirewallRuleDefinition, 
    uuid: String
): Result<Unit> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        // Arguments are positional, so their order must match the payload constructor's parameter
        // order; fields of the same type would be swapped without a compile error.
        val req = CreateFirewallRuleRequest(
            CreateFirewallRulePayload(
                rule.direction,
                rule.action,
                rule.family,
                rule.protocol,
                rule.dstPortStart,
                rule.dstPortEnd,
                rule.comment
            )
        )
        val res = api.createFirewallRule(uuid, req)
        if (res.isSuccessful) {
            Result.success(Unit)
        } else {
            // The error message carries the status code, and a missing body is passed on as null.
            val errBody = HumanReadableError.fromResponse(res.code(), res.errorBody()?.string())
            Result.failure(Exception(errBody))
        }
    } catch (e: Exception) {
        // Exceptions from building the client or sending the request become a failure with a
        // readable message.
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
