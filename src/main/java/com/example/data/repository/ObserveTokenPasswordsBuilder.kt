/*
 * Feeds a collector with the passwords stored in the token vault for one token, reading them live
 * from Firestore under the token's hash.
 */
package com.example.data.repository

import com.example.data.model.VPSPasswordEntity
import com.google.firebase.firestore.snapshots
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class ObserveTokenPasswordsBuilder(
    val token: String,
    val repository: FirestoreRepository
) {
    suspend fun invoke(collector: FlowCollector<List<VPSPasswordEntity>>) {
        // Without a usable token or a signed-in user, one empty list is emitted and nothing is
        // read.
        if (token.isBlank() || repository.auth.currentUser == null) {
            collector.emit(emptyList())
            return
        }
        // Token passwords are stored under a hash of the token
        val hash = repository.hashToken(token)
        val colRef = repository.db.collection("token_vault").document(hash).collection("passwords")
        collector.emitAll(ObserveTokenPasswordsFlow(colRef.snapshots()))
    }
}
