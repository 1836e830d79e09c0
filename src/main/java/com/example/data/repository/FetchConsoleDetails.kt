/*
 * Builds console connection details for one server from its fetched server record, and returns
 * them in a Result. On failure, the exception is replaced by one carrying the message from
 * HumanReadableError.parse.
 */
package com.example.data.repository

import com.example.data.model.RemoteAccessDetails
import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

internal suspend fun getConsoleDetails(token: String, uuid: String): Result<RemoteAccessDetails> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        val res = api.getServerDetails(uuid)
        val s = res.server
        // The access type falls back to "vnc" when the server reports none, and the enabled flag
        // becomes the string "yes" or "no".
        val console = RemoteAccessDetails(
            s.remoteAccessType ?: "vnc",
            s.effectiveVncHost,
            s.effectiveVncPort,
            s.effectiveVncPassword,
            if (s.isVncEnabled) "yes" else "no"
        )
        Result.success(console)
    } catch (e: Exception) {
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
