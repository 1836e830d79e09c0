/*
 * Holds one selectable OS entry; only isRecommended has a default, false.
 */
package com.example.data.model

data class OsOption(
    val id: String,
    val name: String,
    val uuid: String,
    val isRecommended: Boolean = false,
    val distro: String
)
