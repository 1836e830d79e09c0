/*
 * Deletes the firewall rule at the given position for the given uuid on the IO dispatcher,
 * reporting the outcome as a Result instead of throwing.
 */
package com.example.data.repository

import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteFirewallRule(
    token: String,
    uuid: String,
    position: Int
): Result<Unit> {
    return withContext(Dispatchers.IO) {
        try {
            val api = UpCloudClient.createWithToken(token)
            val response = api.deleteFirewallRule(uuid, position)
            // Any non-2xx status becomes a failure whose message HumanReadableError.fromResponse
            // builds from the status code and the error body text.
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                val errBody = HumanReadableError.fromResponse(
                    response.code(),
                    response.errorBody()?.string()
                )
                Result.failure(Exception(errBody))
            }
        } catch (e: Exception) {
            // Thrown exceptions, such as network errors, are also turned into messages rather than
            // passed through.
            Result.failure(Exception(HumanReadableError.parse(e)))
        }
    }
}
