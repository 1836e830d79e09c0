/*
 * Holds one storage entry: only uuid is required, and every other field defaults to null when it
 * is not supplied.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StorageItem(
    val uuid: String,
    val title: String? = null,
    val size: Int? = null,
    val type: String? = null,
    val state: String? = null,
    val tier: String? = null,
    @Json(name = "servers") val servers: StorageServersWrapper? = null
)
