/*
 * Holds a price map keyed by string, empty when none is given.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PriceResponse(
    val prices: Map<String, PriceItem> = emptyMap()
)
