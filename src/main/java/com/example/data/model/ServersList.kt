/*
 * Holds the list of server summaries, which is empty when the JSON omits it.
 */
package com.example.data.model

@com.squareup.moshi.JsonClass(generateAdapter = true)
data class ServersList(
    val server: List<ServerSummary> = emptyList()
)
