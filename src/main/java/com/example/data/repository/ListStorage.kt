/*
 * Lists storage items through a client created from the token and unwraps storages.storage into a
 * successful Result.
 */
package com.example.data.repository

import com.example.data.model.StorageItem
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

suspend fun listStorage(token: String): Result<List<StorageItem>> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.listStorage()
        Result.success(res.storages.storage)
    } catch (e: Exception) {
        // Errors pass through HumanReadableError.parse first.
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
