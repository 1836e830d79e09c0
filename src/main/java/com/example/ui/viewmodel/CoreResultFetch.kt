/*
 * Runs the server list and account requests concurrently on the IO dispatcher inside the caller's
 * scope and returns both results as a pair, servers first.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class CoreResultFetch(
    private val viewModel: UpCloudViewModel,
    private val cleanToken: String
) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<Result<List<com.example.data.model.ServerSummary>>, Result<com.example.data.model.AccountInfo>> {
        val serversDeferred = scope.async(Dispatchers.IO) {
            viewModel.upCloudRepo.listServers(cleanToken)
        }
        val accountDeferred = scope.async(Dispatchers.IO) {
            viewModel.upCloudRepo.getAccount(cleanToken)
        }
        // Both requests are already running, so awaiting the servers first adds no delay to the
        // account call.
        val coreResult = serversDeferred.await()
        val accountResult = accountDeferred.await()
        return coreResult to accountResult
    }
}
