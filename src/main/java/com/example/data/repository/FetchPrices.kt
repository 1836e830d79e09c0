/*
 * Fetches the price map, keyed by string, with a client created from the token, and returns any
 * exception as a failed Result.
 */
package com.example.data.repository

import com.example.data.model.PriceItem
import com.example.data.remote.UpCloudClient

internal suspend fun getPrices(token: String): Result<Map<String, PriceItem>> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.getPrices()
        Result.success(res.prices)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
