/*
 * Starts a server through the UpCloud client on the IO dispatcher and returns its details as a
 * Result. An accepted start waits one second and re-reads the server, falling back to a minimal
 * "started" detail. A 409 response or a thrown exception is not final: the server is re-read, and
 * a state of "started" or "maintenance" counts as success. Only when that check fails is the
 * human-readable error returned.
 */
package com.example.data.repository

import com.example.data.model.ServerDetail
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun UpCloudRepository.startServer(
    token: String,
    uuid: String
): Result<ServerDetail> = withContext(Dispatchers.IO) {
    try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.startServer(uuid)
        if (res.isSuccessful) {
            delay(1000)
            // A failed read yields null, so the placeholder below is used instead of failing.
            val detail = runCatching { api.getServerDetails(uuid).server }.getOrNull()
            Result.success(detail ?: ServerDetail(uuid = uuid, state = "started"))
        } else if (res.code() == 409) {
            // On a conflict, a server that is started or in maintenance counts as success
            val detail = runCatching { api.getServerDetails(uuid).server }.getOrNull()
            if (detail != null && (detail.state == "started" || detail.state == "maintenance")) {
                Result.success(detail)
            } else {
                // The error message comes from the original 409 response, not from the detail
                // read.
                Result.failure(Exception(HumanReadableError.fromResponse(res.code(), res.errorBody()?.string())))
            }
        } else {
            Result.failure(Exception(HumanReadableError.fromResponse(res.code(), res.errorBody()?.string())))
        }
    } catch (e: Exception) {
        // Even if the request fails, re-fetch status
        val api = UpCloudClient.createWithToken(token)
        val detail = runCatching { api.getServerDetails(uuid).server }.getOrNull()
        // Same state rule as the 409 branch; otherwise the caught exception, not the re-read
        // error, sets the message.
        if (detail != null && (detail.state == "started" || detail.state == "maintenance")) {
            Result.success(detail)
        } else {
            Result.failure(Exception(HumanReadableError.parse(e)))
        }
    }
}
