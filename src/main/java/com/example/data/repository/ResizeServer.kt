/*
 * Requests a plan change for the server with the given uuid, wrapping the plan name in a payload
 * and request object.
 */
package com.example.data.repository

import com.example.data.model.ServerDetail
import com.example.data.model.ResizeServerPayload
import com.example.data.model.ResizeServerRequest
import com.example.data.remote.UpCloudClient

suspend fun resizeServer(token: String, uuid: String, newPlan: String): Result<ServerDetail> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val request = ResizeServerRequest(ResizeServerPayload(newPlan))
        val res = api.resizeServer(uuid, request)
        Result.success(res.server)
    } catch (e: Exception) {
        // Exceptions are returned without rewording.
        Result.failure(e)
    }
}
