/*
 * Checks a token by fetching the account with it, returning the account on success or the caught
 * exception unchanged as the failure.
 */
package com.example.data.repository

import com.example.data.model.AccountInfo
import com.example.data.remote.UpCloudClient
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.testTokenInContext(token: String): Result<AccountInfo> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val response = api.getAccount()
        Result.success(response.account)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
