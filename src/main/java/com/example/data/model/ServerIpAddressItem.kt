/*
 * Holds one IP address entry where every field may be absent and defaults to null, with two
 * snake_case keys mapped.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ServerIpAddressItem(
    val access: String? = null,
    val address: String? = null,
    val family: String? = null,
    @Json(name = "part_of_plan")
    val partOfPlan: String? = null,
    @Json(name = "ptr_record")
    val ptrRecord: String? = null
)
