/*
 * Carries the three nullable remote-access JSON fields; only remote_access_type has a non-null
 * default, "vnc", when the key is omitted.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ModifyServerVncPayload(
    @Json(name = "remote_access_enabled") val remoteAccessEnabled: String? = null,
    @Json(name = "remote_access_type") val remoteAccessType: String? = "vnc",
    @Json(name = "remote_access_password") val remoteAccessPassword: String? = null
)
