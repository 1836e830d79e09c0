package com.example.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

/**
 * Firestore uses the defaults to build an instance with no arguments. Null timestamps get server
 * time on write.
 */
@IgnoreExtraProperties
data class UpCloudAccountEntity(
    @DocumentId val id: String = "",
    val userId: String = "",
    val name: String = "",
    val token: String = "",
    val isDefault: Boolean = false,
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
)
