package com.example.data.model

import com.squareup.moshi.JsonClass

/**
 * Wrapper for renaming a server.
 * [server] carries the new title and hostname.
 */
@JsonClass(generateAdapter = true)
data class RenameServerRequest(
    val server: RenameServerPayload
)
