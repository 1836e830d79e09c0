/*
 * Immutable record of one release announcement, built from bundled values, Firestore data or admin
 * input.
 */
package com.example.util

data class AppUpdateInfo(
    val version: String,
    val title: String,
    val date: String,
    val highlights: List<String>,
    val description: String,
    val downloadUrl: String? = null,
    val isUrgent: Boolean = false
)
