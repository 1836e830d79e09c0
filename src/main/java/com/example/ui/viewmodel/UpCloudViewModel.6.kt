package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.MainApplication
import com.example.data.model.RemoteAccessDetails
import com.example.data.remote.HumanReadableError
import com.example.data.repository.UpCloudRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpCloudViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Requires the Application to be a MainApplication, or this cast throws.
     */
    private val upCloudRepo: UpCloudRepository = (application as MainApplication).repository

    private val _uiState = MutableStateFlow(UpCloudUiState())

    /** Deletes leftover storage disks on the active account and reports how many were removed. */
    fun cleanupOrphanStorages() {
        // Without an active account this returns silently, with no state change.
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isProcessing = true, processingMessage = "Memindai & membersihkan disk storage yang menumpuk...") }
            val result = upCloudRepo.cleanupOrphanStorages(token)
            result.onSuccess { removedCount ->
                if (removedCount > 0) {
                    _uiState.update { it.copy(statusMessage = "Berhasil menghapus $removedCount disk storage yang menumpuk! Akun kini bersih.") }
                } else {
                    _uiState.update { it.copy(statusMessage = "Semua storage bersih. Tidak ada disk yang tertinggal.") }
                }
                // Refreshes even when nothing was removed.
                refreshActiveAccountData()
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal membersihkan storage: " + HumanReadableError.cleanMessage(err.message)) }
            }
            // Runs after either outcome, so the processing overlay always closes.
            _uiState.update { it.copy(isProcessing = false, processingMessage = null) }
        }
    }

    /** Get console login details for a specific server UUID. */
    fun loadConsole(uuid: String) {
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val result = upCloudRepo.getConsoleDetails(token, uuid)
            result.onSuccess { details ->
                _uiState.update { it.copy(consoleDetails = details) }
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal mengambil data konsol VNC: " + HumanReadableError.cleanMessage(err.message)) }
            }
            // Runs after either outcome, so the loading flag always clears.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /** Activate/Deactivate VNC Console connection access with an optional password. */
    fun toggleVnc(uuid: String, enabled: Boolean, password: String?) {
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isProcessing = true, processingMessage = if (enabled) "Mengaktifkan VNC Console..." else "Menonaktifkan VNC Console...") }
            val result = upCloudRepo.modifyServerVnc(token, uuid, enabled, password)
            // Rebuilds the console details from the returned server detail so consoleDetails
            // matches the new VNC state without another request. A missing access type falls back
            // to "vnc".
            result.onSuccess { detail ->
                val details = RemoteAccessDetails(
                    detail.remoteAccessType ?: "vnc",
                    detail.effectiveVncHost,
                    detail.effectiveVncPort,
                    detail.effectiveVncPassword,
                    if (detail.isVncEnabled) "yes" else "no"
                )
                _uiState.update {
                    it.copy(
                        serverDetail = detail,
                        consoleDetails = details,
                        statusMessage = if (enabled) "VNC Console berhasil diaktifkan!" else "VNC Console dinonaktifkan."
                    )
                }
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal mengubah konfigurasi VNC: " + HumanReadableError.cleanMessage(err.message)) }
            }
            _uiState.update { it.copy(isProcessing = false, processingMessage = null) }
        }
    }

    /** Load server stats graph data for the given period type; errors are written into the stats text. */
    fun loadStats(uuid: String, type: String) {
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            // Clears old stats first so a previous server's or period's graph is not shown while
            // this one loads.
            _uiState.update { it.copy(statsJson = null) }
            val result = upCloudRepo.getStats(token, uuid, type)
            // Failures are written into statsJson with an "Error:" prefix instead of errorMessage,
            // so readers of statsJson must check for that prefix. No isLoading flag is set here.
            result.onSuccess { json ->
                _uiState.update { it.copy(statsJson = json) }
            }.onFailure { err ->
                _uiState.update { it.copy(statsJson = "Error: ${err.message}") }
            }
        }
    }

}
