/*
 * Asks the UpCloud API, through a client built from the token, to assign an address of the given
 * family to the given uuid, and reports the outcome as a Result rather than throwing.
 */
package com.example.data.repository

import com.example.data.model.AssignIpPayload
import com.example.data.model.AssignIpRequest
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

suspend fun assignIp(token: String, family: String, uuid: String): Result<Unit> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val req = AssignIpRequest(AssignIpPayload(family, uuid))
        val res = api.assignIpAddress(req)
        if (res.isSuccessful) {
            Result.success(Unit)
        } else {
            // A non-success response becomes a failure whose message is built from the status code
            // and the error body, which may be null.
            val errBody = HumanReadableError.fromResponse(res.code(), res.errorBody()?.string())
            Result.failure(Exception(errBody))
        }
    } catch (e: Exception) {
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
