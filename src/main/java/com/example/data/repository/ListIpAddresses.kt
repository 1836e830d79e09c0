/*
 * Fetches IP address details through a client built per call from the token, returning the nested
 * list inside a Result.
 */
package com.example.data.repository

import com.example.data.model.IpAddressDetail
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

suspend fun listIpAddresses(token: String): Result<List<IpAddressDetail>> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.listIpAddresses()
        Result.success(res.ipAddresses.ipAddress)
    } catch (e: Exception) {
        // Failures are rewrapped via HumanReadableError.parse.
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
