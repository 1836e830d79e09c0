/*
 * Two required strings, family and server, serialized by a generated Moshi adapter.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssignIpPayload(
    val family: String,
    val server: String
)
