/*
 * Request body that nests a StopServerPayload under the JSON key stop_server.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StopServerRequest(
    @Json(name = "stop_server")
    val stopServer: StopServerPayload
)
