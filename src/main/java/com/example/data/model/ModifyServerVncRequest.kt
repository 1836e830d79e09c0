/*
 * Wraps the VNC payload under a single required "server" JSON key.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModifyServerVncRequest(
    val server: ModifyServerVncPayload
)
