/*
 * Fetches one server's details and, on success, stores them together with VNC console access data
 * built from them. On failure, it sets a readable error message instead.
 */
package com.example.ui.viewmodel

import com.example.data.model.RemoteAccessDetails
import com.example.data.remote.HumanReadableError
import kotlinx.coroutines.flow.update

class LoadServerDetailStep(
    private val viewModel: UpCloudViewModel,
    private val token: String,
    private val uuid: String
) {
    suspend operator fun invoke() {
        val repo = viewModel.upCloudRepo
        val result = repo.getServerDetails(token, uuid)
        if (result.isSuccess) {
            val detail = result.getOrThrow()
            // The remote access type defaults to vnc when it is absent, and the VNC enabled flag
            // becomes the string yes or no.
            val remote = RemoteAccessDetails(
                detail.remoteAccessType ?: "vnc",
                detail.effectiveVncHost,
                detail.effectiveVncPort,
                detail.effectiveVncPassword,
                if (detail.isVncEnabled) "yes" else "no"
            )
            viewModel._uiState.update { it.copy(
                selectedServerDetail = detail,
                selectedServerConsole = remote
            ) }
        }
        // A Result is either a success or a failure, so only one of the two state updates runs.
        result.exceptionOrNull()?.let { e ->
            viewModel._uiState.update { it.copy(errorMessage = "Gagal memuat detail VPS: ${HumanReadableError.cleanMessage(e.message)}") }
        }
    }
}
