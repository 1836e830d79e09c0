/*
 * Holds the devices under JSON key storage_device, an empty list when that key is absent.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerStorageDevicesWrapper(
    @Json(name = "storage_device")
    val storageDevice: List<ServerStorageDeviceItem> = emptyList()
)
