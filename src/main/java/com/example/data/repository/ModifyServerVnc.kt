/*
 * Builds a VNC remote-access update for the server with the given uuid and returns the updated
 * server detail, or a parsed failure.
 */
package com.example.data.repository

import com.example.data.model.ServerDetail
import com.example.data.model.ModifyServerVncPayload
import com.example.data.model.ModifyServerVncRequest
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

suspend fun modifyServerVnc(token: String, enabled: Boolean, password: String?, uuid: String): Result<ServerDetail> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        // The flag becomes the string "yes" or "no", and a null, empty or whitespace-only password
        // is sent as null, so "  " yields null.
        val payload = ModifyServerVncPayload(
            remoteAccessEnabled = if (enabled) "yes" else "no",
            remoteAccessType = "vnc",
            remoteAccessPassword = if (password.isNullOrBlank()) null else password
        )
        val request = ModifyServerVncRequest(server = payload)
        val res = api.modifyServerVnc(uuid = uuid, requestBody = request)
        Result.success(res.server)
    } catch (e: Exception) {
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
