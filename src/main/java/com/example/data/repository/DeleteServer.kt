/*
 * Deletes a server by uuid on the IO dispatcher and returns success or a readable error message
 * inside a Result.
 */
package com.example.data.repository

import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteServer(
    token: String,
    uuid: String
): Result<Unit> {
    return withContext(Dispatchers.IO) {
        try {
            val api = UpCloudClient.createWithToken(token)
            // Every call sends the fixed arguments storages = 1 and backups = "delete" along with
            // the uuid.
            val response = api.deleteServer(uuid, storages = 1, backups = "delete")
            if (response.isSuccessful) {
                Result.success(Unit)
            } else {
                // On a non-2xx status, the failure message comes from the code plus the error body
                // text.
                val errorString = HumanReadableError.fromResponse(
                    response.code(),
                    response.errorBody()?.string()
                )
                Result.failure(Exception(errorString))
            }
        } catch (e: Exception) {
            // Thrown exceptions are converted to a message instead of propagating to the caller.
            Result.failure(Exception(HumanReadableError.parse(e)))
        }
    }
}
