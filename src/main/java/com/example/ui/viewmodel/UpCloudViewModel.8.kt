package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.OsOption
import com.example.data.model.PlanOption
import com.example.data.model.ZoneOption
import com.example.data.remote.HumanReadableError
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import com.example.util.UpCloudNotificationHelper
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpCloudViewModel(
    application: Application,
    private val firestoreRepo: FirestoreRepository,
    private val upCloudRepo: UpCloudRepository
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(UpCloudUiState())
    val uiState: StateFlow<UpCloudUiState> = _uiState.asStateFlow()

    fun deleteIp(ipAddress: String, serverUuid: String?) {
        // Without an active account the call is ignored and no state changes.
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, loadingMessage = "Menghapus IP $ipAddress...") }
            upCloudRepo.deleteIpAddress(token, ipAddress)
                .onSuccess {
                    _uiState.update { it.copy(successMessage = "IP $ipAddress berhasil dihapus") }
                    // Server detail is refreshed only when a server UUID was given; account data
                    // is refreshed either way.
                    if (serverUuid != null) refreshServerDetail(serverUuid)
                    refreshActiveAccountData()
                }
                .onFailure { err ->
                    _uiState.update { it.copy(errorMessage = "Gagal hapus IP: ${HumanReadableError.cleanMessage(err.message)}") }
                }
            // Reached after success or failure, so loading always ends.
            _uiState.update { it.copy(isLoading = false, loadingMessage = null) }
        }
    }

    fun createVps(
        os: OsOption,
        plan: PlanOption,
        zone: ZoneOption,
        hostname: String,
        authType: String,
        password: String,
        sshPublicKey: String,
        sshPrivateKey: String,
        customScript: String?,
        onSuccess: (String) -> Unit
    ) {
        // With no active account nothing happens: no notification, no request, and onSuccess is
        // never called.
        val acc = _uiState.value.activeAccount ?: return
        val token = acc.token

        // Posted before the coroutine starts, so it appears before the loading state is set.
        UpCloudNotificationHelper.notifyVpsCreationStarted(getApplication(), hostname)

        viewModelScope.launch {
            // Kept in state with activeLongTask "CREATE_VPS" and the hostname to mark when the
            // long task began.
            val taskStartedTs = System.currentTimeMillis()
            _uiState.update {
                it.copy(
                    isLoading = true,
                    loadingMessage = "Mengirim request pembuatan server '$hostname'...",
                    activeLongTask = "CREATE_VPS",
                    targetServerHostname = hostname,
                    taskStartedAtTimestamp = taskStartedTs
                )
            }
            
            // On success the credentials go to the Token Vault; for "ssh_key" (any case) the
            // stored password is the text "SSH Key Auth" rather than the typed password.
            upCloudRepo.createServer(
                token = token,
                planId = plan.planId,
                zone = zone.zoneId,
                hostname = hostname,
                title = hostname,
                osTemplate = os.uuid,
                storageSize = plan.storageGb,
                authMethod = authType,
                plainPassword = password,
                sshKey = sshPublicKey,
                userData = customScript
            ).onSuccess { server ->
                // Save the server's credentials in the Token Vault
                firestoreRepo.savePassword(
                    accountName = acc.name,
                    serverUuid = server.uuid,
                    serverHostname = hostname,
                    password = if (authType.equals("ssh_key", ignoreCase = true)) "SSH Key Auth" else password,
                    token = token,
                    authType = authType,
                    sshPublicKey = sshPublicKey,
                    sshPrivateKey = sshPrivateKey
                )

                // Uses the same case-insensitive test as the vault entry, so the label always
                // matches what was stored.
                val authLabel = if (authType.equals("ssh_key", ignoreCase = true)) "SSH Key" else "Password"
                val finishedMsg = "VPS '$hostname' berhasil dibuat dengan otentikasi $authLabel & tersimpan di Token Vault"

                _uiState.update {
                    it.copy(
                        loadingMessage = "Menyiapkan server...",
                        successMessage = finishedMsg
                    )
                }

                UpCloudNotificationHelper.notifyVpsCreationSuccess(getApplication(), hostname, finishedMsg)
                refreshActiveAccountData()
                // Called last, after state, notification and account refresh, with the new
                // server's UUID.
                onSuccess(server.uuid)
            }.onFailure { err ->
                val cleanError = HumanReadableError.cleanMessage(err.message)
                _uiState.update {
                    it.copy(
                        errorMessage = "Gagal membuat VPS: $cleanError"
                    )
                }
                UpCloudNotificationHelper.notifyVpsCreationFailure(getApplication(), hostname, cleanError)
            }

            // Runs after either branch, so a failed create also ends loading and clears the
            // long-task fields; a timestamp of 0L means no task is running.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    loadingMessage = null,
                    activeLongTask = null,
                    targetServerHostname = null,
                    taskStartedAtTimestamp = 0L
                )
            }
        }
    }

    fun updateVpsPassword(serverUuid: String, hostname: String, newPassword: String) {
        val acc = _uiState.value.activeAccount
        // Without an active account the password is saved under "Default" with a null token.
        val accountName = acc?.name ?: "Default"
        val token = acc?.token
        
        viewModelScope.launch {
            firestoreRepo.savePassword(
                accountName = accountName,
                serverUuid = serverUuid,
                serverHostname = hostname,
                password = newPassword,
                token = token
            )
            _uiState.update {
                it.copy(successMessage = "Password root VPS '$hostname' berhasil diperbarui & disinkronkan ke Token Vault")
            }
        }
    }
}
