/*
 * Lists server summaries through a client created from the token, unwrapping servers.server into a
 * Result.
 */
package com.example.data.repository

import com.example.data.model.ServerSummary
import com.example.data.remote.UpCloudClient

suspend fun listServers(token: String): Result<List<ServerSummary>> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.listServers()
        Result.success(res.servers.server)
    } catch (e: Exception) {
        // The caught exception is returned unchanged.
        Result.failure(e)
    }
}
