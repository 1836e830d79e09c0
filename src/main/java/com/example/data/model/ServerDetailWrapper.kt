/*
 * Wraps a ServerDetail under a required "server" JSON key.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerDetailWrapper(
    val server: ServerDetail
)
