/*
 * Holds one server's fields; only uuid is required, and every other field is null when absent.
 */
package com.example.data.model

@com.squareup.moshi.JsonClass(generateAdapter = true)
data class ServerSummary(
    val uuid: String,
    val title: String? = null,
    val hostname: String? = null,
    val zone: String? = null,
    val plan: String? = null,
    val state: String? = null
)
