package com.example.data.model

import com.squareup.moshi.JsonClass

/**
 * Payload for resizing a server.
 * [plan] is the target plan.
 */
@JsonClass(generateAdapter = true)
data class ResizeServerPayload(
    val plan: String
)
