/*
 * Adapts a Flow of Firestore query snapshots into a Flow of UpCloudAccountEntity lists, one list
 * per snapshot.
 */
package com.example.data.repository

import com.example.data.model.UpCloudAccountEntity
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveAccountsFlow(
    val upstream: Flow<QuerySnapshot>
) : Flow<List<UpCloudAccountEntity>> {
    override suspend fun collect(collector: FlowCollector<List<UpCloudAccountEntity>>) {
        // Nothing is read upstream until a collector arrives here.
        upstream.collect(ObserveAccountsFlowCollector(collector))
    }
}
