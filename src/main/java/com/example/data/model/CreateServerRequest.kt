/*
 * Request body holding one server payload, serialized as a JSON object under "server".
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateServerRequest(
    val server: ServerCreatePayload
)
