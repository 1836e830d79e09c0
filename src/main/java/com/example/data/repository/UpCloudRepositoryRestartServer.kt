/*
 * Restarts a server through the UpCloud client on the IO dispatcher and returns its details as a
 * Result. A hard or soft restart payload is sent; on success it waits one second and re-reads the
 * server, falling back to a minimal "started" detail if that read fails. Error responses and
 * thrown exceptions become failures carrying human-readable messages.
 */
package com.example.data.repository

import com.example.data.model.RestartServerPayload
import com.example.data.model.RestartServerRequest
import com.example.data.model.ServerDetail
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun UpCloudRepository.restartServer(
    token: String,
    isHard: Boolean,
    uuid: String
): Result<ServerDetail> = withContext(Dispatchers.IO) {
    try {
        val api = UpCloudClient.createWithToken(token)
        // Hard restart sends no timeout; soft restart allows 60 seconds before the "destroy"
        // timeout action applies.
        val payload = if (isHard) RestartServerPayload(stopType = "hard", timeout = null, timeoutAction = null)
                      else RestartServerPayload(stopType = "soft", timeout = 60, timeoutAction = "destroy")
        val res = api.restartServer(uuid, RestartServerRequest(restartServer = payload))
        if (res.isSuccessful) {
            delay(1000)
            // runCatching keeps a failed detail read from turning an accepted restart into a
            // failure.
            val sd = runCatching { api.getServerDetails(uuid).server }.getOrNull()
            Result.success(sd ?: ServerDetail(uuid = uuid, state = "started"))
        } else {
            Result.failure(Exception(HumanReadableError.fromResponse(res.code(), res.errorBody()?.string())))
        }
    } catch (e: Exception) {
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
