package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.ServerSummary
import com.example.data.remote.HumanReadableError
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import com.example.util.UpCloudNotificationHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpCloudViewModel(
    application: Application,
    private val firestoreRepo: FirestoreRepository,
    private val upCloudRepo: UpCloudRepository
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(UpCloudUiState())

    fun deleteServer(uuid: String, onCompleted: () -> Unit) {
        // Without an active account token nothing runs and onCompleted is never called.
        val token = _uiState.value.activeAccount?.token ?: return
        // Looks up the list entry first, then the open detail view if its uuid matches, so a name
        // and last known state exist even when the list lacks the server.
        val server = _uiState.value.servers.find { it.uuid == uuid } 
            ?: _uiState.value.selectedServerDetail?.takeIf { it.uuid == uuid }?.let { 
                ServerSummary(uuid = it.uuid, title = it.title, hostname = it.hostname, state = it.state) 
            }
            
        val hostname = server?.hostname ?: server?.title ?: "Server"
        
        viewModelScope.launch {
            try {
                val startTime = System.currentTimeMillis()
                _uiState.update { it.copy(isActionInProgress = true, actionStatusMessage = "Memeriksa status daya & koneksi '$hostname'...", pendingActionType = "DELETE_VPS", pendingActionName = hostname, actionStartTime = startTime) }
                
                val detailRes = upCloudRepo.getServerDetails(token, uuid)
                val detail = detailRes.getOrNull()
                // The "started" fallback covers a failed detail fetch with no cached state, so a
                // stop is still attempted rather than assumed done.
                val currentState = detail?.state ?: server?.state ?: "started"
                
                if (currentState != "stopped") {
                    _uiState.update { it.copy(actionStatusMessage = "Mengirim sinyal shutdown daya ke hypervisor untuk '$hostname'...") }
                    // A server in maintenance gets no stop request but is still polled until it
                    // reports stopped.
                    if (currentState != "maintenance") {
                        upCloudRepo.stopServer(token, uuid, true)
                    }
                    
                    var pollState = currentState
                    var pollCount = 0
                    val maxPollCount = 50
                    // Polls at most 50 times, 2 s apart, so about 100 s; deletion goes ahead even
                    // if "stopped" was never seen.
                    while (pollState != "stopped" && pollCount < maxPollCount) {
                        pollCount++
                        val elapsedSec = pollCount * 2
                        _uiState.update { it.copy(actionStatusMessage = "Menunggu shutdown daya '$hostname' selesai... ($elapsedSec detik)") }
                        delay(2000)
                        val checkRes = upCloudRepo.getServerDetails(token, uuid)
                        // A failed check keeps the previous state; a successful one without a
                        // detail counts as "maintenance", so both keep the loop running.
                        if (checkRes.isSuccess) {
                            pollState = checkRes.getOrNull()?.state ?: "maintenance"
                        }
                    }
                }
                
                _uiState.update { it.copy(actionStatusMessage = "Menghapus instance VPS '$hostname' & storage dari cluster...") }
                
                var deleteSuccess = false
                var deleteErrMsg = ""
                val maxAttempts = 8
                // Up to 8 attempts; every retry waits 2.5 s first, and conflict-like errors add 2
                // s, including after the last attempt.
                for (attempt in 1..maxAttempts) {
                    if (attempt > 1) {
                        _uiState.update { it.copy(actionStatusMessage = "Menghapus VPS '$hostname' (menunggu pelepasan disk... percobaan $attempt/$maxAttempts)...") }
                        delay(2500)
                    }
                    val res = upCloudRepo.deleteServer(token, uuid)
                    if (res.isSuccess) {
                        deleteSuccess = true
                        break
                    } else {
                        // Only the last attempt's error is kept for the failure message.
                        deleteErrMsg = res.exceptionOrNull()?.message ?: "Gagal menghapus server"
                        // State or lock conflicts get an extra pause before the next attempt
                        if (deleteErrMsg.contains("ILLEGAL", ignoreCase = true) || deleteErrMsg.contains("STATE", ignoreCase = true) || deleteErrMsg.contains("locked", ignoreCase = true) || deleteErrMsg.contains("conflict", ignoreCase = true)) {
                            delay(2000)
                        }
                    }
                }
                
                if (!deleteSuccess) {
                    val humanError = HumanReadableError.cleanMessage(deleteErrMsg)
                    // Every pending-action field is reset together so no progress indicator stays
                    // behind.
                    _uiState.update { it.copy(isActionInProgress = false, actionStatusMessage = null, pendingActionType = null, pendingActionName = null, actionStartTime = 0L, errorMessage = "Gagal menghapus VPS '$hostname': $humanError") }
                    UpCloudNotificationHelper.notifyServerOperation(getApplication(), "❌ Gagal Menghapus VPS", humanError, false)
                    refreshActiveAccountData()
                    return@launch
                }
                
                // Reached only after a successful delete; the server leaves the list before
                // cleanup runs.
                _uiState.update { it.copy(servers = it.servers.filter { s -> s.uuid != uuid }, actionStatusMessage = "Membersihkan disk storage orphan & Token Vault...") }
                
                // Cleanup orphaned storages
                upCloudRepo.cleanupOrphanStorages(token)
                
                // Remove the server's stored password
                firestoreRepo.deletePasswordByServerUuid(uuid, token)
                
                val successMsg = "VPS '$hostname' dan seluruh disk storage berhasil dihapus bersih"
                _uiState.update { it.copy(isActionInProgress = false, actionStatusMessage = null, pendingActionType = null, pendingActionName = null, actionStartTime = 0L, successMessage = successMsg) }
                UpCloudNotificationHelper.notifyServerOperation(getApplication(), "🗑️ VPS Berhasil Dihapus", successMsg, true)
                
                refreshActiveAccountData()
                // Called only on the success path, never after an error.
                onCompleted()
            } catch (err: Exception) {
                val humanError = HumanReadableError.cleanMessage(err.message)
                _uiState.update { it.copy(isActionInProgress = false, actionStatusMessage = null, pendingActionType = null, pendingActionName = null, actionStartTime = 0L, errorMessage = "Gagal menghapus VPS: $humanError") }
                UpCloudNotificationHelper.notifyServerOperation(getApplication(), "❌ Gagal Menghapus VPS", humanError, false)
                refreshActiveAccountData()
            }
        }
    }

}
