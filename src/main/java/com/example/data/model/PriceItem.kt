/*
 * Pairs a price and a currency read from JSON; either may be absent and then defaults to null.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PriceItem(
    val price: Double? = null,
    val currency: String? = null
)
