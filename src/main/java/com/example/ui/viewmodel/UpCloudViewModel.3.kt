package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.remote.HumanReadableError
import com.example.data.repository.UpCloudRepository
import com.example.util.UpCloudNotificationHelper
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpCloudViewModel(
    application: Application,
    private val upCloudRepo: UpCloudRepository
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(UpCloudUiState())

    fun refreshActiveAccountData() {
        val activeAcc = _uiState.value.activeAccount ?: _uiState.value.accounts.firstOrNull()
        // A blank token counts as no usable account, so an error is shown instead of making a
        // fetch.
        if (activeAcc != null && activeAcc.token.isNotBlank()) {
            // Store the fallback account as active so that later calls relying on activeAccount,
            // such as loadServerDetail, can find it.
            if (_uiState.value.activeAccount == null) {
                _uiState.update { it.copy(activeAccount = activeAcc) }
            }
            fetchUpCloudData(activeAcc.token, isUserRefresh = true)
        } else {
            _uiState.update { it.copy(isRefreshing = false, errorMessage = "Pilih atau tambahkan akun UpCloud terlebih dahulu.") }
        }
    }

    fun loadServerDetail(uuid: String) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token ?: return
        viewModelScope.launch {
            _uiState.update {
                // Clear the previous server's detail and backups so stale data is not shown while
                // the new one loads. On failure, selectedServerDetail stays null.
                it.copy(
                    isLoading = true,
                    selectedServerDetail = null,
                    backups = null
                )
            }
            
            coroutineScope {
                upCloudRepo.getServerDetail(token, uuid)
                    .onSuccess { detail ->
                        _uiState.update { it.copy(selectedServerDetail = detail) }
                    }
                    .onFailure { err ->
                        _uiState.update { it.copy(errorMessage = HumanReadableError.cleanMessage(err.message)) }
                    }
            }

            // Cleared whether the call succeeded or failed.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Silent refresh: it sets no loading flag, ignores failures, and keeps the current detail
     * unless the call succeeds.
     */
    fun refreshServerDetail(uuid: String) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token ?: return
        viewModelScope.launch {
            coroutineScope {
                upCloudRepo.getServerDetail(token, uuid)
                    .onSuccess { detail ->
                        _uiState.update { it.copy(selectedServerDetail = detail) }
                    }
            }
        }
    }

    fun startServer(uuid: String) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token ?: return
        viewModelScope.launch {
            // Optimistic UI: immediately mark the server as "started"
            _uiState.update { current ->
                val updatedServers = current.servers.map { server ->
                    if (server.uuid == uuid) {
                        server.copy(state = "started")
                    } else server
                }
                current.copy(
                    servers = updatedServers,
                    isServerOperationLoading = true,
                    serverOperationMessage = "Menyalakan VPS..."
                )
            }

            upCloudRepo.startServer(token, uuid)
                .onSuccess { details ->
                    val serverName = details.hostname ?: details.title ?: "Server"
                    val msg = "VPS '${serverName}' sedang dinyalakan..."
                    // Show the returned details right away, then refresh to pick up any later
                    // state.
                    _uiState.update { it.copy(successMessage = msg, selectedServerDetail = details) }
                    UpCloudNotificationHelper.notifyServerOperation(getApplication(), "🚀 VPS Berhasil Dinyalakan", msg, true)
                    refreshServerDetail(uuid)
                    refreshActiveAccountData()
                }
                .onFailure { err ->
                    refreshServerDetail(uuid)
                    refreshActiveAccountData()
                    val friendlyMsg = HumanReadableError.cleanMessage(err.message)
                    _uiState.update { it.copy(errorMessage = "Gagal menyalakan VPS: $friendlyMsg") }
                    UpCloudNotificationHelper.notifyServerOperation(getApplication(), "❌ Gagal Menyalakan VPS", friendlyMsg, false)
                }

            // Runs after either branch, so the operation flag clears even on failure. The
            // refreshServerDetail call launches its own coroutine and is not awaited, so this may
            // run before that refresh finishes.
            _uiState.update { it.copy(isServerOperationLoading = false, serverOperationMessage = null) }
        }
    }

    fun stopServer(uuid: String, isHard: Boolean) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token ?: return
        viewModelScope.launch {
            // Optimistic UI: immediately mark the server as "stopped"
            _uiState.update { current ->
                val updatedServers = current.servers.map { server ->
                    if (server.uuid == uuid) {
                        server.copy(state = "stopped")
                    } else server
                }
                current.copy(
                    servers = updatedServers,
                    isServerOperationLoading = true,
                    serverOperationMessage = "Menghentikan VPS..."
                )
            }

            upCloudRepo.stopServer(token, uuid, isHard)
                .onSuccess { details ->
                    val serverName = details.hostname ?: details.title ?: "Server"
                    val msg = "VPS '${serverName}' berhasil dihentikan"
                    _uiState.update { it.copy(successMessage = msg, selectedServerDetail = details) }
                    UpCloudNotificationHelper.notifyServerOperation(getApplication(), "🛑 VPS Berhasil Dihentikan", msg, true)
                    refreshServerDetail(uuid)
                    refreshActiveAccountData()
                }
                .onFailure { err ->
                    refreshServerDetail(uuid)
                    refreshActiveAccountData()
                    val friendlyMsg = HumanReadableError.cleanMessage(err.message)
                    _uiState.update { it.copy(errorMessage = "Gagal menghentikan VPS: $friendlyMsg") }
                    UpCloudNotificationHelper.notifyServerOperation(getApplication(), "❌ Gagal Menghentikan VPS", friendlyMsg, false)
                }

            _uiState.update { it.copy(isServerOperationLoading = false, serverOperationMessage = null) }
        }
    }

    /**
     * Unlike start and stop, this makes no optimistic list change, sets no operation flags, and
     * sends no notification. A failure only sets errorMessage.
     */
    fun restartServer(uuid: String, isHard: Boolean = false) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token ?: return
        viewModelScope.launch {
            upCloudRepo.restartServer(token, uuid, isHard)
                .onSuccess { details ->
                    _uiState.update { it.copy(selectedServerDetail = details) }
                    refreshServerDetail(uuid)
                }
                .onFailure { err ->
                    _uiState.update { it.copy(errorMessage = HumanReadableError.cleanMessage(err.message)) }
                }
        }
    }

}
