/*
 * Moshi model holding the storages list as a JSON object's only member.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StoragesWrapper(
    val storages: StoragesList
)
