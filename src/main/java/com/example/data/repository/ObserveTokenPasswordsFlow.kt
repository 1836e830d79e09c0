/*
 * Wraps the token vault snapshot flow so each QuerySnapshot reaches collectors as a
 * VPSPasswordEntity list, built field by field by ObserveTokenPasswordsFlowCollector.
 */
package com.example.data.repository

import com.example.data.model.VPSPasswordEntity
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ObserveTokenPasswordsFlow(
    val upstream: Flow<QuerySnapshot>
) : Flow<List<VPSPasswordEntity>> {
    override suspend fun collect(collector: FlowCollector<List<VPSPasswordEntity>>) {
        upstream.collect(ObserveTokenPasswordsFlowCollector(collector))
    }
}
