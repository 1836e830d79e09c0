/*
 * Holds the storage items, defaulting to an empty list when absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoragesList(
    val storage: List<StorageItem> = emptyList()
)
