package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Storage devices create wrapper
 */
@JsonClass(generateAdapter = true)
data class StorageDevicesCreateWrapper(
    @Json(name = "storage_device")
    val storageDevice: List<StorageDeviceCreateItem>
)
