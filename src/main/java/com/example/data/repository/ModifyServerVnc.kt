package com.example.data.repository

import com.example.data.model.ModifyServerVncPayload
import com.example.data.model.ModifyServerVncRequest
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

suspend fun modifyServerVnc(token: String, enabled: Boolean, password: String?, uuid: String): Result<UpCloudServer> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        // The API takes "yes"/"no" strings rather than a boolean. A null or blank password is sent
        // as null, never as an empty string.
        val payload = ModifyServerVncPayload(
            vncStatus = if (enabled) "yes" else "no",
            vncType = "vnc",
            vncPassword = if (password.isNullOrBlank()) null else password
        )
        val request = ModifyServerVncRequest(vnc = payload)
        val res = api.modifyServerVnc(uuid = uuid, request = request)
        Result.success(res.server)
    } catch (e: Exception) {
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
