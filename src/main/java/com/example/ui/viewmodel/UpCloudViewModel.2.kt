package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.UpCloudAccountEntity
import com.example.data.remote.HumanReadableError
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeoutOrNull

class UpCloudViewModel(
    application: Application,
    private val firestoreRepo: FirestoreRepository,
    val upCloudRepo: UpCloudRepository
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(UpCloudUiState())
    private var currentRefreshJob: kotlinx.coroutines.Job? = null
    // ── Account Management ──

    fun addAccount(name: String, token: String, onComplete: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }

            // Validate token against UpCloud first
            val cleanToken = token.trim()
            // The token is checked before saving, so a token that fails the check is never stored.
            val testResult = upCloudRepo.testToken(cleanToken)
            if (testResult.isFailure) {
                val errMsg = "Token tidak valid atau tidak dapat terhubung ke UpCloud"
                _uiState.update { it.copy(isLoading = false, error = errMsg) }
                onComplete(false, errMsg)
                return@launch
            }

            // Save to Firestore
            val isFirst = _uiState.value.accounts.isEmpty()
            val cleanName = name.trim()
            // The first account added becomes the default.
            val saveResult = firestoreRepo.saveAccount(cleanName, cleanToken, isDefault = isFirst)
            if (saveResult.isSuccess) {
                _uiState.update {
                    it.copy(isLoading = false, statusMessage = "Akun '$name' berhasil ditambahkan & disinkronkan ke cloud")
                }
                onComplete(true, null)
            } else {
                val errMsg = saveResult.exceptionOrNull()?.message ?: "Gagal menyimpan akun ke Firestore"
                _uiState.update { it.copy(isLoading = false, error = errMsg) }
                onComplete(false, errMsg)
            }
        }
    }

    fun deleteAccount(account: UpCloudAccountEntity) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            firestoreRepo.deleteAccount(account.id)

            // Switch to another account if we deleted active
            val currentActiveId = _uiState.value.activeAccount?.id
            if (currentActiveId == account.id) {
                listenToTokenVault(null)
                lastFetchedToken = null
                val remaining = _uiState.value.accounts.filter { it.id != account.id }
                // Prefers the default account, otherwise the first remaining one; the deleted
                // entry is filtered out because the list may still contain it.
                val nextActive = remaining.firstOrNull { it.isDefault } ?: remaining.firstOrNull()
                _uiState.update { it.copy(activeAccount = nextActive, accountInfo = null, servers = emptyList()) }
                if (nextActive != null) {
                    switchActiveAccount(nextActive)
                }
            }
            _uiState.update { it.copy(isLoading = false, statusMessage = "Akun '${account.name}' dihapus") }
        }
    }

    fun clearStatusMessage() {
        _uiState.update { it.copy(statusMessage = null, error = null) }
    }

    private var lastFetchedToken: String? = null

    fun fetchUpCloudData(token: String, isUserRefresh: Boolean) {
        val cleanToken = token.trim()
        // A blank token resets the flags but leaves any running refresh untouched.
        if (cleanToken.isBlank()) {
            _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
            return
        }


        // Only one refresh runs at a time: a newer call cancels the older one, whose results then
        // never reach the state.
        currentRefreshJob?.cancel()
        currentRefreshJob = viewModelScope.launch {
            // The full loader appears only on an empty list; otherwise existing servers stay
            // visible.
            _uiState.update { 
                it.copy(
                    isLoading = it.servers.isEmpty(), 
                    isRefreshing = isUserRefresh
                ) 
            }
            
            try {
                // Fetch servers and account in parallel for max speed
                val coreResult = withTimeoutOrNull(8000L) {
                    // coroutineScope waits for both requests, and the timeout cancels both
                    // together.
                    kotlinx.coroutines.coroutineScope {
                        val serversDef = async { upCloudRepo.getServers(cleanToken) }
                        val accountDef = async { upCloudRepo.getAccount(cleanToken) }
                        Pair(serversDef.await(), accountDef.await())
                    }
                }

                val serversRes = coreResult?.first
                val accountRes = coreResult?.second

                val serversSuccess = serversRes?.isSuccess == true
                val accountSuccess = accountRes?.isSuccess == true
                
                // A failed or timed-out call keeps the previously shown value instead of clearing
                // it.
                val finalServers = if (serversSuccess) serversRes?.getOrNull() else _uiState.value.servers
                val finalAccount = if (accountSuccess) accountRes?.getOrNull() else _uiState.value.accountInfo

                _uiState.update {
                    // Critical Session Guard: Verify account hasn't switched while fetching
                    val activeToken = it.activeAccount?.token?.trim()
                    // Results are dropped when the active account's token no longer matches the
                    // one fetched, so a slow reply cannot overwrite another account's data. With
                    // no active account, results are accepted.
                    if (activeToken != null && activeToken != cleanToken) {
                        return@update it.copy(isLoading = false, isRefreshing = false)
                    }
                    
                    val hasAnySuccess = serversSuccess || accountSuccess
                    
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        servers = finalServers ?: it.servers,
                        accountInfo = finalAccount ?: it.accountInfo,
                        error = if (!hasAnySuccess && coreResult != null) {
                            // Reached only when both calls finished and failed; the servers error
                            // wins over the account error.
                            val serverErr = serversRes?.exceptionOrNull()?.message
                            val accountErr = accountRes?.exceptionOrNull()?.message
                            HumanReadableError.cleanMessage(serverErr ?: accountErr ?: "Koneksi UpCloud gagal")
                        } else {
                            // A timeout is reported only when no servers are cached yet.
                            if (coreResult == null && it.servers.isEmpty()) "Koneksi lambat (timeout), silakan coba lagi" else null
                        },
                        statusMessage = if (isUserRefresh && hasAnySuccess) "Akun, Saldo & VPS tersinkronisasi" else it.statusMessage
                    )
                }

                // Background: load remaining data
                launch(Dispatchers.IO) {
                    // Runs as a child of the refresh job, so cancelling the refresh also stops
                    // this load.
                    loadExtraData(cleanToken)
                }
            } catch (e: Exception) {
                // Cancellation by a newer refresh leaves the state as is; the newer call resets
                // the flags itself.
                if (e !is CancellationException) {
                    _uiState.update {
                        it.copy(
                            isLoading = false, 
                            isRefreshing = false, 
                            error = if (it.servers.isEmpty()) "Gagal memuat data UpCloud: ${e.message}" else null
                        )
                    }
                }
            }
        }
    }

}
