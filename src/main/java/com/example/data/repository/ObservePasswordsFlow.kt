/*
 * Adapts a Flow of Firestore query snapshots into a Flow of VPSPasswordEntity lists, one list per
 * snapshot.
 */
package com.example.data.repository

import com.example.data.model.VPSPasswordEntity
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObservePasswordsFlow(
    val upstream: Flow<QuerySnapshot>
) : Flow<List<VPSPasswordEntity>> {
    override suspend fun collect(collector: FlowCollector<List<VPSPasswordEntity>>) {
        // Nothing is read upstream until a collector arrives here.
        upstream.collect(ObservePasswordsFlowCollector(collector))
    }
}
