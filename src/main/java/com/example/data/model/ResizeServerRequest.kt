package com.example.data.model

import com.squareup.moshi.JsonClass

/**
 * Wrapper for resizing a server's plan.
 */
@JsonClass(generateAdapter = true)
data class ResizeServerRequest(
    val server: ResizeServerPayload
)
