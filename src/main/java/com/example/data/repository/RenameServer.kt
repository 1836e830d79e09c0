/*
 * Sets a server's hostname from the user's input and returns the resulting server detail in a
 * Result.
 */
package com.example.data.repository

import com.example.data.model.ServerDetail
import com.example.data.model.RenameServerPayload
import com.example.data.model.RenameServerRequest
import com.example.data.remote.UpCloudClient

suspend fun renameServer(token: String, newName: String, uuid: String): Result<ServerDetail> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        // Blank names fall back to a default hostname
        val cleanHostname = newName.trim().ifEmpty { "vps-instance" }
        val payload = RenameServerPayload(
            hostname = cleanHostname
        )
        val request = RenameServerRequest(payload)
        val res = api.renameServer(uuid, request)
        Result.success(res.server)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
