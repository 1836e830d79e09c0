/*
 * Turns each QuerySnapshot into UpCloudAccountEntity objects with Firestore's toObjects and
 * forwards that list downstream, so an empty snapshot still emits an empty list.
 */
package com.example.data.repository

import com.example.data.model.UpCloudAccountEntity
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.FlowCollector

class ObserveAccountsFlowCollector(val downstream: FlowCollector<List<UpCloudAccountEntity>>)
    : FlowCollector<QuerySnapshot> {
    override suspend fun emit(value: QuerySnapshot) {
        val list = value.toObjects(UpCloudAccountEntity::class.java)
        downstream.emit(list)
    }
}
