/*
 * Account profile as read from JSON; every field is nullable and defaults to null when absent.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountInfo(
    val username: String? = null,
    val credits: Double? = null,
    val currency: String? = null,
    val email: String? = null,
    val country: String? = null,
    val language: String? = null,
    val timezone: String? = null
)
