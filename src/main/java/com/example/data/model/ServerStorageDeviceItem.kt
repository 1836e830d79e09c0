/*
 * Holds one storage device, and every property is nullable and defaults to null.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerStorageDeviceItem(
    val title: String? = null,
    val size: Int? = null,
    val tier: String? = null,
    val action: String? = null,
    val storage: String? = null
)
