/*
 * Fetches one server's details and, on success, writes both the detail and the remote-console
 * settings built from it into the shared UI state in a single update; a failed call changes
 * nothing.
 */
package com.example.ui.viewmodel

import com.example.data.model.RemoteAccessDetails

class LoadServerInfoCoroutine(
    private val model: UpCloudViewModel,
    private val token: String,
    private val uuid: String,
) {
    suspend operator fun invoke() {
        val result = model.upCloudRepo.getServerDetails(token, uuid)
        if (result.isSuccess) {
            val detail = result.getOrNull()
            // A null detail gives a null console; otherwise the type defaults to "vnc" when none
            // is reported, and the vnc field becomes "yes" or "no" from isVncEnabled.
            val remoteAccess = if (detail != null) {
                RemoteAccessDetails(
                    type = detail.remoteAccessType ?: "vnc",
                    host = detail.effectiveVncHost,
                    port = detail.effectiveVncPort,
                    password = detail.effectiveVncPassword,
                    vnc = if (detail.isVncEnabled) "yes" else "no"
                )
            } else null
            // The loop re-reads and retries whenever another update wins the compare-and-set, so
            // the detail and console always change together.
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
