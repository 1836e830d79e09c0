package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Options for restarting a server.
 * Defaults: [stopType] "soft", [timeout] 60, [timeoutAction] "destroy".
 */
@JsonClass(generateAdapter = true)
data class RestartServerPayload(
    @Json(name = "stop_type") val stopType: String = "soft",
    val timeout: Int? = 60,
    @Json(name = "timeout_action") val timeoutAction: String? = "destroy"
)
