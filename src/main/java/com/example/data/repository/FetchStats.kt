/*
 * Fetches one kind of statistics for a server and returns the response body as raw text in a
 * Result.
 */
package com.example.data.repository

import com.example.data.remote.UpCloudClient

import java.util.Locale

internal suspend fun getStats(token: String, type: String, uuid: String): Result<String> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        // Unknown types fall back to CPU statistics
        val responseBody = when (type.lowercase(Locale.ROOT)) {
            "cpu" -> api.getStatsCpu(uuid)
            "disk" -> api.getStatsDisk(uuid, "bytes")
            "network" -> api.getStatsNetwork(uuid, "bytes")
            else -> api.getStatsCpu(uuid)
        }
        // The body is read whole into one string with no parsing, so callers must interpret its
        // format.
        val raw = responseBody.string()
        Result.success(raw)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
