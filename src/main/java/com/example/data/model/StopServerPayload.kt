package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Stop server payload
 * @property stopType Stop type, "soft" by default
 */
@JsonClass(generateAdapter = true)
data class StopServerPayload(
    @Json(name = "stop_type")
    val stopType: String = "soft"
)
