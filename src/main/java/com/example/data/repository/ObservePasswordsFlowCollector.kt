/*
 * Turns each QuerySnapshot into VPSPasswordEntity objects with Firestore's toObjects and forwards
 * that list downstream, so an empty snapshot emits an empty list.
 */
package com.example.data.repository

import com.example.data.model.VPSPasswordEntity
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class ObservePasswordsFlowCollector(val downstream: FlowCollector<List<VPSPasswordEntity>>)
    : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        val list = value.toObjects(VPSPasswordEntity::class.java)
        downstream.emit(list)
    }
}
