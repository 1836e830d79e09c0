/*
 * Wraps optional remote access details read from the remote_access_details JSON key.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RemoteAccessDetailsWrapper(
    @Json(name = "remote_access_details") val remoteAccessDetails: RemoteAccessDetails? = null
)
