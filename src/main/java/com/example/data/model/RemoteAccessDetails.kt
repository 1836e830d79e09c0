/*
 * Carries remote access connection fields, all nullable; type falls back to "vnc" when absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteAccessDetails(
    val type: String? = "vnc",
    val host: String? = null,
    val port: String? = null,
    val password: String? = null,
    val vnc: String? = null
)
