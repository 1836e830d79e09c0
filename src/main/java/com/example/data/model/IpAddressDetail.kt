/*
 * Describes one IP address: address is required, the other fields default to null, and ptrRecord
 * maps to ptr_record.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IpAddressDetail(
    val address: String,
    val uuid: String? = null,
    val access: String? = null,
    val family: String? = null,
    val server: String? = null,
    @Json(name = "ptr_record")
    val ptrRecord: String? = null
)
