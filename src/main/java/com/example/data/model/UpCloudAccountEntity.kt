package com.example.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import com.google.firebase.firestore.ServerTimestamp

/**
 * Firestore uses the defaults to build an instance with no arguments. Null timestamps get server
 * time on write. The getter isDefault() would map to a field "default"; it is named "isDefault",
 * as the documents store it.
 */
@IgnoreExtraProperties
data class UpCloudAccountEntity(
    @DocumentId val id: String = "",
    val userId: String = "",
    val name: String = "",
    val token: String = "",
    @get:PropertyName("isDefault") val isDefault: Boolean = false,
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
)
