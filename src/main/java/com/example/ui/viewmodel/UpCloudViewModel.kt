package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.UpCloudAccountEntity
import com.example.data.model.VPSPasswordEntity
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpCloudViewModel(application: Application) : AndroidViewModel(application) {

    private val firestoreRepo = FirestoreRepository(application)
    private val upCloudRepo = UpCloudRepository()

    private val _uiState = MutableStateFlow(UpCloudUiState())
    val uiState: StateFlow<UpCloudUiState> = _uiState.asStateFlow()

    private var currentRefreshJob: Job? = null

    // Cache variables to prevent duplicate API calls
    private var lastFetchedToken: String? = null

    // Flows cache for password sources
    private var localUserPasswords: List<VPSPasswordEntity> = emptyList()
    private var tokenVaultPasswords: List<VPSPasswordEntity> = emptyList()
    private var tokenVaultJob: Job? = null

    init {
        observeFirestoreData()
    }

    /**
     * Keyed by serverUuid, so a later write replaces an earlier one. Example: vault {A:v1}, local
     * {A:l1, B:l2} gives A:l1 and B:l2.
     */
    fun updateCombinedPasswords() {
        // Combine passwords from both sources. Local entries take precedence if both exist for same ID.
        val combined = mutableMapOf<String, VPSPasswordEntity>()
        
        // Add token vault entries first
        for (pwd in tokenVaultPasswords) {
            // Entries with a blank serverUuid are dropped from both sources.
            if (pwd.serverUuid.isNotBlank()) {
                combined[pwd.serverUuid] = pwd
            }
        }
        
        // Add local entries (higher priority)
        for (pwd in localUserPasswords) {
            if (pwd.serverUuid.isNotBlank()) {
                combined[pwd.serverUuid] = pwd
            }
        }
        
        _uiState.update {
            it.copy(vpsPasswords = combined.values.toList())
        }
    }

    fun listenToTokenVault(token: String?) {
        // Cancels the previous subscription so emissions for an old token cannot overwrite the
        // list for the new one.
        tokenVaultJob?.cancel()
        // No token means no vault entries; the combined list is rebuilt from local passwords
        // alone.
        if (token.isNullOrBlank()) {
            tokenVaultPasswords = emptyList()
            updateCombinedPasswords()
            return
        }
        tokenVaultJob = firestoreRepo.observeTokenPasswords(token).onEach { tPasswords ->
            tokenVaultPasswords = tPasswords
            updateCombinedPasswords()
        }.catch {
        }.launchIn(viewModelScope)
    }

    fun observeFirestoreData() {
        // Observe Accounts
        firestoreRepo.observeAccounts().onEach { accounts ->
            val currentActive = _uiState.value.activeAccount
            var updatedActive: UpCloudAccountEntity? = null

            // Fallback order is same id, then the default account, then the first one. An empty
            // list leaves no active account.
            if (currentActive != null) {
                // Try to sync the updated state of the active account
                updatedActive = accounts.find { it.id == currentActive.id }
                    ?: accounts.find { it.isDefault }
                    ?: accounts.firstOrNull()
            } else {
                val defaultAcc = accounts.find { it.isDefault }
                updatedActive = defaultAcc ?: accounts.firstOrNull()
            }

            _uiState.update {
                it.copy(accounts = accounts, activeAccount = updatedActive)
            }

            // Trimmed the same way as in switchActiveAccount, so the comparison with
            // lastFetchedToken matches.
            val token = updatedActive?.token?.trim()
            if (!token.isNullOrBlank()) {
                // If there's a change in active token OR data is missing, fetch.
                if (token != lastFetchedToken || (_uiState.value.servers.isEmpty() && _uiState.value.accountInfo == null)) {
                    // Set before fetching so a re-emission of the same accounts does not trigger
                    // another fetch.
                    lastFetchedToken = token
                    fetchUpCloudData(token)
                    listenToTokenVault(token)
                }
            } else {
                // Cleared so that a token added later counts as a change and is fetched.
                lastFetchedToken = null
                listenToTokenVault(null)
            }
        }.catch { e ->
            _uiState.update { it.copy(errorMessage = "Gagal memuat akun Firestore: ${e.message}") }
        }.launchIn(viewModelScope)

        // Observe Personal Passwords
        firestoreRepo.observePasswords().onEach { passwords ->
            localUserPasswords = passwords
            updateCombinedPasswords()
        }.catch { e ->
            _uiState.update { it.copy(errorMessage = "Gagal memuat password Firestore: ${e.message}") }
        }.launchIn(viewModelScope)
    }

    fun switchActiveAccount(account: UpCloudAccountEntity) {
        val token = account.token.trim()
        // Recorded up front so a later accounts emission carrying this same token does not fetch
        // again.
        lastFetchedToken = token
        _uiState.update { it.copy(activeAccount = account, isLoadingAccountInfo = true, successMessage = "Beralih ke akun '${account.name}'...", errorMessage = null) }
        fetchUpCloudData(token, isUserRefresh = true)
        listenToTokenVault(token)
        
        // Update default status in Firestore in the background.
        viewModelScope.launch {
            try {
                firestoreRepo.setDefaultAccount(account.id)
            } catch (e: Exception) {
                Log.w("UpCloudVM", "Background setDefaultAccount failed: ${e.message}")
            }
        }
    }

}
