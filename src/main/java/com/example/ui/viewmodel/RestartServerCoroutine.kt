/*
 * Restarts one server, soft or hard depending on isHard, and drives the shared UI state through
 * the operation. It first marks the operation as running and sets the server's summary to
 * maintenance, then calls the repository. On success it stores the returned detail and a status
 * message; on failure it stores an error message. Each outcome posts a notification and asks the
 * model to refresh the server and account data. The running and progress fields are cleared at the
 * end either way.
 */
package com.example.ui.viewmodel

import com.example.data.remote.HumanReadableError
import com.example.util.UpCloudNotificationHelper

class RestartServerCoroutine(
    private val isHard: Boolean,
    private val model: UpCloudViewModel,
    private val token: String,
    private val uuid: String,
) {
    suspend operator fun invoke() {
        // The label is reused in the progress text, for example "Force Restart (Hard) VPS..." when
        // isHard is true.
        val actionLabel = if (isHard) "Force Restart (Hard)" else "Restart (Soft)"
        // Sets isOperationRunning before the network call, so progress shows while the restart runs. The
        // loop retries if another update lands first.
        do {
            val currentState = model._uiState
            val oldValue = currentState.value
            
            // Optimistically mark the server as in maintenance while the restart runs.
            val updatedSummaries = oldValue.servers.map {
                // Only the summary whose uuid matches is changed, and every other server keeps its
                // state.
                if (it.uuid == uuid) it.copy(state = "maintenance") else it
            }
        } while (
            !currentState.compareAndSet(
                expect = oldValue,
                update = oldValue.copy(
                    servers = updatedSummaries,
                    isOperationRunning = true,
                    operationProgress = "$actionLabel VPS..."
                )
            )
        )

        // Trigger restart call
        val result = model.upCloudRepo.restartServer(token, uuid, isHard)
        if (result.isSuccess) {
            val restartedDetail = result.getOrNull()
            // The server name in the message falls back from hostname to title to "Server", which
            // also covers a null returned detail.
            val successMsg = if (isHard) {
                "VPS '${restartedDetail?.hostname ?: restartedDetail?.title ?: "Server"}' berhasil direstart paksa"
            } else {
                "VPS '${restartedDetail?.hostname ?: restartedDetail?.title ?: "Server"}' sedang direstart"
            }
            do {
                val currentState = model._uiState
                val oldValue = currentState.value
            } while (
                !currentState.compareAndSet(
                    expect = oldValue,
                    update = oldValue.copy(
                        statusMessage = successMsg,
                        selectedServerDetail = restartedDetail
                    )
                )
            )

            // Post system notification on success
            UpCloudNotificationHelper.notifyServerOperation(model.getApplication(), "🔄 VPS Berhasil Direstart", successMsg, isSuccess = true)

            // Refresh active data + server details
            model.refreshServerDetail(uuid)
            model.refreshActiveAccountData()
        }
        // This is checked separately from isSuccess, but a Result is either a success or a
        // failure, so only one of the two branches runs.
        val failure = result.exceptionOrNull()
        if (failure != null) {
            // Refresh server details and active account data
            model.refreshServerDetail(uuid)
            model.refreshActiveAccountData()

            // The cleaned message feeds both the errorMessage text and the failure notification.
            val errMsg = HumanReadableError.cleanMessage(failure.message)
            do {
                val currentState = model._uiState
                val oldValue = currentState.value
            } while (
                !currentState.compareAndSet(
                    expect = oldValue,
                    update = oldValue.copy(
                        errorMessage = "Gagal restart VPS: $errMsg"
                    )
                )
            )

            // Post system notification on failure
            UpCloudNotificationHelper.notifyServerOperation(model.getApplication(), "❌ Gagal Restart VPS", errMsg, isSuccess = false)
        }
        // This runs after either branch, so the progress indicator is cleared once the repository
        // call has returned a result.
        do {
            val currentState = model._uiState
            val oldValue = currentState.value
        } while (
            !currentState.compareAndSet(
                expect = oldValue,
                update = oldValue.copy(
                    isOperationRunning = false,
                    operationProgress = null
                )
            )
        )
    }
}
