package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The request payload needed to create a new server.
 */
@JsonClass(generateAdapter = true)
data class ServerCreatePayload(
    val zone: String,
    val title: String,
    val hostname: String,
    val plan: String,
    val metadata: String = "yes",
    @Json(name = "user_data")
    val userData: String,
    @Json(name = "storage_devices")
    val storageDevices: StorageDevicesCreateWrapper,
    @Json(name = "login_user")
    val loginUser: LoginUserCreatePayload,
)
