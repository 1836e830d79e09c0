package com.example.data.model

import com.squareup.moshi.JsonClass

/**
 * Storage device create item
 * @property action Action, "clone" by default
 * @property tier Storage tier, "maxiops" by default
 */
@JsonClass(generateAdapter = true)
data class StorageDeviceCreateItem(
    val action: String = "clone",
    val storage: String,
    val title: String,
    val size: Int,
    val tier: String = "maxiops"
)
