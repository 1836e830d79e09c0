/*
 * Carries an optional new title and hostname, both null unless set.
 */
package com.example.data.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RenameServerPayload(
    val title: String? = null,
    val hostname: String? = null
)
