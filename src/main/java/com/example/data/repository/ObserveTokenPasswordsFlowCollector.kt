package com.example.data.repository

import com.example.data.model.VPSPasswordEntity
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class ObserveTokenPasswordsFlowCollector(val downstream: FlowCollector<List<VPSPasswordEntity>>)
    : FlowCollector<QuerySnapshot> {
    /**
     * Fields are read one by one rather than through toObjects, so userId is always
     * "token_vault" whatever the document stores. createdAt and updatedAt stay null when absent.
     */
    override suspend fun emit(value: QuerySnapshot) {
        // Missing fields fall back to defaults; serverUuid falls back to the document id
        val list = value.documents.map { doc ->
            VPSPasswordEntity(
                id = doc.id,
                userId = "token_vault",
                accountName = doc.getString("accountName") ?: "Token Vault",
                serverUuid = doc.getString("serverUuid") ?: doc.id,
                hostname = doc.getString("hostname") ?: "",
                password = doc.getString("password") ?: "",
                authType = doc.getString("authType") ?: "password",
                sshPublicKey = doc.getString("sshPublicKey") ?: "",
                sshPrivateKey = doc.getString("sshPrivateKey") ?: "",
                createdAt = doc.getTimestamp("createdAt"),
                updatedAt = doc.getTimestamp("updatedAt")
            )
        }
        // Emits one list per snapshot, with one entity per document.
        downstream.emit(list)
    }
}
