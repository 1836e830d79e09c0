/*
 * Moshi-serialised payload in which username, create_password and ssh_keys all have defaults, so
 * an empty JSON object still decodes.
 */
package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginUserCreatePayload(
    val username: String = "root",

    @Json(name = "create_password")
    val createPassword: String = "no",

    @Json(name = "ssh_keys")
    val sshKeys: SshKeysWrapper? = null
)
