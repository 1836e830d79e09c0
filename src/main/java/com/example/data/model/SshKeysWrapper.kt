/*
 * Holds SSH keys as strings, read from the JSON key "ssh_key" as set by the annotation.
 */
package com.example.data.model

@com.squareup.moshi.JsonClass(generateAdapter = true)
data class SshKeysWrapper(
    @com.squareup.moshi.Json(name = "ssh_key")
    val sshKey: List<String>
)
