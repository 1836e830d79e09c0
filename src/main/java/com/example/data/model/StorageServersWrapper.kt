/*
 * Wraps the servers list, which defaults to empty when not supplied.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StorageServersWrapper(
    @Json(name = "server") val server: List<String> = emptyList()
)
