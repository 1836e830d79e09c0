/*
 * Sends a soft or hard stop request for one server and returns its details as a Result. A 409
 * response or any thrown exception counts as success only if a fresh details read shows the state
 * already stopped; otherwise the failure carries a readable message.
 */
package com.example.data.repository

import com.example.data.model.ServerDetail
import com.example.data.model.StopServerPayload
import com.example.data.model.StopServerRequest
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudApiService
import com.example.data.remote.UpCloudClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.stopServerInContext(token: String, uuid: String, isHard: Boolean): Result<ServerDetail> {
    return try {
        val api: UpCloudApiService = UpCloudClient.createWithToken(token)
        val type = if (isHard) "hard" else "soft"
        val response = api.stopServer(uuid, StopServerRequest(StopServerPayload(type)))
        if (response.isSuccessful) {
            // Get updated details after a short delay; fall back to a "stopped" placeholder
            delay(1000)
            // runCatching keeps a failed details fetch from turning an accepted stop into a
            // failure.
            val details = runCatching { api.getServerDetails(uuid).server }.getOrNull()
            Result.success(details ?: ServerDetail(uuid = uuid, state = "stopped"))
        } else if (response.code() == 409) {
            // already stopped or state mismatched
            val updatedDetails = runCatching { api.getServerDetails(uuid).server }.getOrNull()
            // A 409 counts as success only when the re-read state is exactly stopped; any other
            // state or a failed read falls through to the error.
            if (updatedDetails != null && updatedDetails.state == "stopped") {
                return Result.success(updatedDetails)
            }
            val errorMsg = HumanReadableError.fromResponse(response.code(), response.errorBody()?.string())
            Result.failure(Exception(errorMsg))
        } else {
            val errorMsg = HumanReadableError.fromResponse(response.code(), response.errorBody()?.string())
            Result.failure(Exception(errorMsg))
        }
    } catch (e: Exception) {
        // Verify if the error is because it's already stopped on server side
        val api = UpCloudClient.createWithToken(token)
        val current = runCatching { api.getServerDetails(uuid).server }.getOrNull()
        if (current != null && current.state == "stopped") {
            return Result.success(current)
        }
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
