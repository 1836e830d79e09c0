/*
 * Firestore document model for one server's login credentials, a password or an SSH key pair, tied
 * to a user, an account and a server UUID. Unlisted document fields are ignored on read, and
 * authType defaults to password.
 */
package com.example.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

@IgnoreExtraProperties
data class VPSPasswordEntity(
    @DocumentId val id: String = "",
    val userId: String = "",
    val accountName: String = "",
    val serverUuid: String = "",
    val hostname: String = "",
    val password: String = "",
    val authType: String = "password",
    val sshPublicKey: String = "",
    val sshPrivateKey: String = "",
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
)
