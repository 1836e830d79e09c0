/*
 * Re-fetches one server's details and, on success, replaces the selected detail and its
 * remote-console settings in the shared UI state in one update; a failed call keeps the old
 * values.
 */
package com.example.ui.viewmodel

import com.example.data.model.RemoteAccessDetails

class RefreshServerInfoCoroutine(
    private val model: UpCloudViewModel,
    private val token: String,
    private val uuid: String,
) {
    suspend operator fun invoke() {
        val result = model.upCloudRepo.getServerDetails(token, uuid)
        if (result.isSuccess) {
            val detail = result.getOrNull()
            // When the detail is null the console is cleared too; otherwise a missing access type
            // falls back to "vnc", and isVncEnabled maps to "yes" or "no".
            val remoteAccess = if (detail != null) {
                RemoteAccessDetails(
                    type = detail.remoteAccessType ?: "vnc",
                    host = detail.effectiveVncHost,
                    port = detail.effectiveVncPort,
                    password = detail.effectiveVncPassword,
                    vnc = if (detail.isVncEnabled) "yes" else "no"
                )
            } else null
            // The compare-and-set is retried until no other writer has changed the state in
            // between, so the detail and console never get out of step.
            do {
                val currentState = model._uiState
                val oldValue = currentState.value
            } while (
                !currentState.compareAndSet(
                    expect = oldValue,
                    update = oldValue.copy(
                        selectedServerDetail = detail,
                        selectedServerConsole = remoteAccess
                    )
                )
            )
        }
    }
}
