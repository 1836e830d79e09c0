/*
 * Wraps the servers list object; servers has no default, so it must be present.
 */
package com.example.data.model

@com.squareup.moshi.JsonClass(generateAdapter = true)
data class ServersWrapper(
    val servers: ServersList
)
