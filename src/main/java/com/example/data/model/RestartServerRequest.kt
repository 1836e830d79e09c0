package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Wrapper for restarting a server.
 */
@JsonClass(generateAdapter = true)
data class RestartServerRequest(
    @Json(name = "restart_server") val restartServer: RestartServerPayload
)
