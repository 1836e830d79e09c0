/*
 * JSON envelope holding one required account object under the key account.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountWrapper(
    val account: AccountInfo
)
