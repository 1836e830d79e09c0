package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.UpCloudAccountEntity
import com.example.data.model.VPSPasswordEntity
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.SshRepository
import com.example.data.repository.UpCloudRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpCloudViewModel(
    application: Application,
    private val apiRepo: UpCloudRepository,
    private val firestoreRepo: FirestoreRepository,
    private val sshRepo: SshRepository
) : AndroidViewModel(application) {
    private val _uiState = MutableStateFlow(UpCloudUiState())

    // Passwords kept separately per source; entries are removed here when deleted from the cloud
    private var localUserPasswords: List<VPSPasswordEntity> = emptyList()
    private var tokenVaultPasswords: List<VPSPasswordEntity> = emptyList()

    fun syncPasswordsToTokenVault() {
        // Without an active account nothing runs and isSyncing is never set.
        val activeAcc = _uiState.value.activeAccount ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isSyncing = true) }
            // Sends the full savedPasswords list as it stands when the coroutine starts.
            val res = firestoreRepo.syncLocalPasswordsToTokenVault(activeAcc.token, _uiState.value.savedPasswords)
            if (res.isSuccess) {
                // A success carrying null is reported as 0 synced.
                val count = res.getOrNull() ?: 0
                _uiState.update { it.copy(isSyncing = false, successMessage = "$count password VPS berhasil disinkronkan ke Token Vault (${activeAcc.name})") }
            } else {
                _uiState.update { it.copy(isSyncing = false, errorMessage = "Gagal sinkronisasi ke Token Vault: ${res.exceptionOrNull()?.message}") }
            }
        }
    }

    /**
     * Entries match on either id or serverUuid. If none matches, id is used as the uuid. A matched
     * entry with a blank serverUuid yields a blank sUuid, and the isNotBlank guards stop that from
     * removing every entry whose serverUuid is also blank.
     */
    fun deletePassword(id: String) {
        viewModelScope.launch {
            // Find uuid
            val sUuid = _uiState.value.savedPasswords.find { it.id == id || it.serverUuid == id }?.serverUuid ?: id
            
            // Optimistic UI update
            _uiState.update { state ->
                state.copy(
                    savedPasswords = state.savedPasswords.filterNot { it.id == id || (sUuid.isNotBlank() && it.serverUuid == sUuid) },
                    successMessage = "Password dihapus dari cloud"
                )
            }
            
            // Delete from local cached properties too
            localUserPasswords = localUserPasswords.filterNot { it.id == id || (sUuid.isNotBlank() && it.serverUuid == sUuid) }
            tokenVaultPasswords = tokenVaultPasswords.filterNot { it.id == id || (sUuid.isNotBlank() && it.serverUuid == sUuid) }
            
            // The delete goes to every account with a non-blank token, not only the active one, so
            // the password is removed from each account's cloud copy.
            val activeTokens = _uiState.value.accounts.map { it.token }.filter { it.isNotBlank() }
            firestoreRepo.deletePassword(id, sUuid, activeTokens)
        }
    }

    fun deleteAllPasswords() {
        viewModelScope.launch {
            _uiState.update { state ->
                state.copy(
                    savedPasswords = emptyList(),
                    successMessage = "Semua password cloud berhasil dihapus"
                )
            }
            
            // Clear out the local lists
            localUserPasswords = emptyList()
            tokenVaultPasswords = emptyList()
            
            // Uses the same token set as single delete. Accounts with blank tokens are skipped.
            val activeTokens = _uiState.value.accounts.map { it.token }.filter { it.isNotBlank() }
            firestoreRepo.deleteAllPasswords(activeTokens)
        }
    }
}
