package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.remote.HumanReadableError
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The default arguments cast the application to VpsPanelApp, so another Application type throws
 * unless both repositories are passed in.
 */
class UpCloudViewModel(
    application: Application,
    private val upCloudRepo: UpCloudRepository
        = (application as com.example.VpsPanelApp).container.upCloudRepository,
    private val firestoreRepo: FirestoreRepository
        = (application as com.example.VpsPanelApp).container.firestoreRepository
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(UpCloudUiState())

    fun renameServer(uuid: String, newHostname: String) {
        // Without an active account token, nothing happens: no loading state and no error message.
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isDetailLoading = true, operationLoadingMessage = "Memperbarui hostname di UpCloud...") }
            val result = upCloudRepo.renameServer(token, uuid, newHostname)
            result.onSuccess { detail ->
                _uiState.update {
                    it.copy(
                        currentDetail = detail,
                        successMessage = "Hostname VPS berhasil diubah menjadi '${detail.hostname ?: detail.title ?: newHostname}'"
                    )
                }
                // Also update Firestore record if we have a saved password for this server
                val existingPassword = _uiState.value.savedPasswords.find { it.serverUuid == uuid }
                // Firestore is only rewritten for servers that already have a saved password; the
                // stored password is reused and only the title changes.
                if (existingPassword != null) {
                    val currentAccountName = _uiState.value.activeAccount?.name ?: "Default"
                    // Same fallback order as the success message: the hostname returned by the
                    // server, then its title, then the requested name.
                    val targetHostname = detail.hostname ?: detail.title ?: newHostname
                    firestoreRepo.savePassword(
                        activeAccountName = currentAccountName,
                        serverUuid = uuid,
                        serverTitle = targetHostname,
                        rootPassword = existingPassword.password
                    )
                }
                // Refresh entire dashboard cards and server detail
                refreshServerDetail(uuid)
                refreshActiveAccountData()
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal rename VPS: ${err.message ?: "Silakan periksa format nama"}") }
            }
            // Runs after both success and failure, so the loading flag and message are always
            // cleared once the request finishes.
            _uiState.update { it.copy(isDetailLoading = false, operationLoadingMessage = null) }
        }
    }

    fun resizeServer(uuid: String, newPlan: String) {
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isDetailLoading = true, operationLoadingMessage = "Mengubah spesifikasi plan...") }
            val result = upCloudRepo.resizeServer(token, uuid, newPlan)
            result.onSuccess { detail ->
                _uiState.update {
                    it.copy(
                        currentDetail = detail,
                        successMessage = "VPS berhasil di-resize ke $newPlan"
                    )
                }
                // Refresh account server lists
                refreshActiveAccountData()
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal resize VPS: ${HumanReadableError.cleanMessage(err.message)}") }
            }
            _uiState.update { it.copy(isDetailLoading = false, operationLoadingMessage = null) }
        }
    }

}
