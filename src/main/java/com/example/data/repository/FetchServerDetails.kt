/*
 * Fetches one server's details by UUID with a client created from the token; any exception is
 * returned unchanged as a failed Result.
 */
package com.example.data.repository

import com.example.data.model.ServerDetail
import com.example.data.remote.UpCloudClient

internal suspend fun getServerDetails(token: String, uuid: String): Result<ServerDetail> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.getServerDetails(uuid)
        Result.success(res.server)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
