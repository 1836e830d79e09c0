/*
 * Fetches account info with a client created from the given token and returns it in a Result.
 */
package com.example.data.repository

import com.example.data.model.AccountInfo
import com.example.data.remote.UpCloudClient

internal suspend fun getAccount(token: String): Result<AccountInfo> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.getAccount()
        Result.success(res.account)
    } catch (e: Exception) {
        // Any exception is returned, not thrown.
        Result.failure(e)
    }
}
