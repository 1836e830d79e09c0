/*
 * Keeps the screen state for cloud server accounts and their servers in one state flow, and every
 * operation changes it through atomic update calls. On creation it starts collecting the Firestore
 * flows of accounts and personal passwords. The accounts flow picks the active account, and when
 * that account's token changes it starts a server and account fetch and a token-vault password
 * listener. Passwords from both sources are cached in fields and merged by server UUID into
 * savedPasswords. Each server action captures the active token, runs in viewModelScope, sets
 * operation flags and messages, and most end by fetching again. Only the newest fetch job stays
 * alive, and its result is dropped if the active token changed in the meantime.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.FirewallRuleDefinition
import com.example.data.model.OsOption
import com.example.data.model.PlanOption
import com.example.data.model.RemoteAccessDetails
import com.example.data.model.ServerSummary
import com.example.data.model.UpCloudAccountEntity
import com.example.data.model.VPSPasswordEntity
import com.example.data.model.ZoneOption
import com.example.data.remote.HumanReadableError
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import com.example.data.repository.startServer
import com.example.util.UpCloudNotificationHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The application context is passed on to FirestoreRepository and to the notification helper
 * through getApplication().
 */
class UpCloudViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Source of the account and password flows and of their writes. It is created once for each
     * ViewModel.
     */
    private val firestoreRepo = FirestoreRepository(application)
    /**
     * Client for the cloud API. Every server, firewall, IP and storage call below goes through it,
     * always with a token captured from the active account.
     */
    val upCloudRepo = UpCloudRepository()

    /**
     * Internal rather than private, so other code in the module can write to it. Every write here
     * uses update, so concurrent coroutines never lose each other's field changes.
     */
    internal val _uiState = MutableStateFlow(UpCloudUiState())
    val uiState: StateFlow<UpCloudUiState> = _uiState.asStateFlow()

    /**
     * Only fetchUpCloudData assigns this. A new fetch cancels the old one, which also cancels its
     * background child launched on Dispatchers.IO.
     */
    private var currentRefreshJob: Job? = null

    // Cache variables to prevent duplicate API calls
    private var lastFetchedToken: String? = null

    // Flows cache for password sources
    private var localUserPasswords: List<VPSPasswordEntity> = emptyList()
    /**
     * Latest list from the token-vault flow. updateCombinedPasswords merges it with
     * localUserPasswords.
     */
    private var tokenVaultPasswords: List<VPSPasswordEntity> = emptyList()
    /**
     * The collector for the current token's vault flow. listenToTokenVault cancels it before
     * starting another, so at most one vault listener runs at a time.
     */
    private var tokenVaultJob: Job? = null

    /**
     * Starts both Firestore collectors once. A second call to observeFirestoreData would add
     * another pair of collectors next to these.
     */
    init {
        observeFirestoreData()
    }

    /**
     * Recomputes savedPasswords from the two cached lists. It is called after either cache
     * changes; deletePassword and deleteAllPasswords instead filter the state themselves.
     */
    fun updateCombinedPasswords() {
        // Combine passwords from both sources. Local entries take precedence if both exist for same ID.
        val combined = mutableMapOf<String, VPSPasswordEntity>()
        
        // Add token vault entries first
        for (pwd in tokenVaultPasswords) {
            // Entries with a blank serverUuid are dropped, because the map is keyed by server
            // UUID.
            if (pwd.serverUuid.isNotBlank()) {
                combined[pwd.serverUuid] = pwd
            }
        }
        
        // Add local entries (higher priority)
        for (pwd in localUserPasswords) {
            // A local entry replaces the vault entry for the same UUID. For example, vault has X
            // and local has X, and the local one wins. In the insertion-ordered map the key keeps
            // the vault entry's position.
            if (pwd.serverUuid.isNotBlank()) {
                combined[pwd.serverUuid] = pwd
            }
        }
        
        // Only savedPasswords changes; the other state fields stay as they are.
        _uiState.update {
            it.copy(savedPasswords = combined.values.toList())
        }
    }

    /**
     * Points the vault cache at one token's passwords. A null or blank token clears the vault
     * entries so that only local passwords remain.
     */
    fun listenToTokenVault(token: String?) {
        // Cancelled first so an old token's emissions cannot overwrite the new token's list.
        tokenVaultJob?.cancel()
        if (token.isNullOrBlank()) {
            tokenVaultPasswords = emptyList()
            updateCombinedPasswords()
            return
        }
        // Each emission replaces the whole vault cache and triggers a new merge with the local
        // list.
        tokenVaultJob = firestoreRepo.observeTokenPasswords(token).onEach { tPasswords ->
            tokenVaultPasswords = tPasswords
            updateCombinedPasswords()
        }.catch { e ->
            TokenVaultErrorLogger()(this, e)
            // After an error the flow stops. The vault cache keeps its last value until
            // listenToTokenVault is called again.
            _uiState.update { it.copy(errorMessage = "Gagal memuat password token vault: ${e.message}") }
        }.launchIn(viewModelScope)
    }

    /**
     * Launches two independent collectors in viewModelScope: one for accounts, which drives the
     * active account and fetching, and one for personal passwords.
     */
    fun observeFirestoreData() {
        // Observe Accounts
        firestoreRepo.observeAccounts().onEach { accounts ->
            val currentActive = _uiState.value.activeAccount
            // The choice works as follows. It keeps the same account id with its refreshed data,
            // or else the default account, or else the first one. An empty list gives null.
            var updatedActive: UpCloudAccountEntity? = null

            // If the active account was deleted elsewhere, the search by id fails and selection
            // falls back to the default account, then to the first.
            if (currentActive != null) {
                // Try to sync the updated state of the active account
                updatedActive = accounts.find { it.id == currentActive.id }
                    ?: accounts.find { it.isDefault }
                    ?: accounts.firstOrNull()
            } else {
                // On the first emission nothing is active yet, so the default account is used, or
                // the first account if none is default.
                val defaultAcc = accounts.find { it.isDefault }
                updatedActive = defaultAcc ?: accounts.firstOrNull()
            }

            // The accounts list and the active account are replaced together, so the UI never
            // shows an active account missing from the list.
            _uiState.update {
                it.copy(accounts = accounts, activeAccount = updatedActive)
            }

            // The token is trimmed so that whitespace alone cannot make a token look new and cause
            // a repeated fetch.
            val token = updatedActive?.token?.trim()
            // Example: the same token arrives again while servers or accountInfo are loaded, so
            // nothing is fetched. If the token differs, or both are empty, the fetch and the vault
            // listener start again.
            if (!token.isNullOrBlank()) {
                // If there's a change in active token OR data is missing, fetch.
                if (token != lastFetchedToken || (_uiState.value.servers.isEmpty() && _uiState.value.accountInfo == null)) {
                    // The token is recorded before fetching, so later emissions with the same
                    // token skip the fetch.
                    lastFetchedToken = token
                    fetchUpCloudData(token)
                    listenToTokenVault(token)
                }
            } else {
                // Without a usable token, clearing this makes the next valid token count as new.
                // The vault listener is stopped as well.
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

    /**
     * Makes the chosen account active right away and reloads its data. Saving it as the default in
     * Firestore happens afterwards and does not block the switch.
     */
    fun switchActiveAccount(account: UpCloudAccountEntity) {
        val token = account.token.trim()
        // This is set before the fetch. If the accounts flow emits this account again, for example
        // after setDefaultAccount, the token already matches and no second fetch starts unless
        // data is missing.
        lastFetchedToken = token
        // errorMessage is cleared so the previous account's error does not show under the new one.
        _uiState.update { it.copy(activeAccount = account, isLoading = true, statusMessage = "Beralih ke akun '${account.name}'...", errorMessage = null) }
        // isUserRefresh = true lets a successful fetch post the sync status message.
        fetchUpCloudData(token, isUserRefresh = true)
        listenToTokenVault(token)
        
        // Update default status in Firestore in the background.
        viewModelScope.launch {
            // A failure here only writes a log line. The active account in memory stays switched
            // even if Firestore still marks another account as default.
            try {
                firestoreRepo.setDefaultAccount(account.id)
            } catch (e: Exception) {
                Log.w("UpCloudVM", "Background setDefaultAccount failed: ${e.message}")
            }
        }
    }

    // ── Account Management ──

    fun addAccount(name: String, token: String, onComplete: (Boolean, String?) -> Unit) {
        // The account list in state is not changed here. A saved account shows up only when the
        // accounts flow emits it.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }

            // Validate token against UpCloud first
            val cleanToken = token.trim()
            // The token is checked against the API before anything is saved, so an invalid token
            // never reaches Firestore.
            val testResult = upCloudRepo.testToken(cleanToken)
            // Any failure, whatever its cause, gets the same fixed message. The callback receives
            // that same text.
            if (testResult.isFailure) {
                val errMsg = "Token tidak valid atau tidak dapat terhubung ke UpCloud"
                _uiState.update { it.copy(isLoading = false, errorMessage = errMsg) }
                onComplete(false, errMsg)
                return@launch
            }

            // Save to Firestore
            val isFirst = _uiState.value.accounts.isEmpty()
            val cleanName = name.trim()
            // The account becomes the default only when no account is loaded yet. isFirst is read
            // from the state just before saving.
            val saveResult = firestoreRepo.saveAccount(cleanName, cleanToken, isDefault = isFirst)
            if (saveResult.isSuccess) {
                _uiState.update {
                    // onComplete runs on viewModelScope's dispatcher after the state update.
                    it.copy(isLoading = false, statusMessage = "Akun '$name' berhasil ditambahkan & disinkronkan ke cloud")
                }
                onComplete(true, null)
            } else {
                // The exception's message is used if there is one; otherwise a fixed fallback text
                // is used.
                val errMsg = saveResult.exceptionOrNull()?.message ?: "Gagal menyimpan akun ke Firestore"
                _uiState.update { it.copy(isLoading = false, errorMessage = errMsg) }
                onComplete(false, errMsg)
            }
        }
    }

    /**
     * Removes the account in Firestore. If it was active, the next account is chosen from the
     * accounts currently in state.
     */
    fun deleteAccount(account: UpCloudAccountEntity) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            // No result is read from this call; the code goes on to reselect the account either
            // way.
            firestoreRepo.deleteAccount(account.id)

            // Switch to another account if we deleted active
            val currentActiveId = _uiState.value.activeAccount?.id
            // Only deleting the active account needs a new selection. Deleting any other account
            // leaves the active one and its data alone.
            if (currentActiveId == account.id) {
                listenToTokenVault(null)
                lastFetchedToken = null
                // The state may still list the deleted account until the flow emits, so it is
                // filtered out by id here.
                val remaining = _uiState.value.accounts.filter { it.id != account.id }
                val nextActive = remaining.firstOrNull { it.isDefault } ?: remaining.firstOrNull()
                // Servers and accountInfo are emptied first so the deleted account's data is never
                // shown under the next account.
                _uiState.update { it.copy(activeAccount = nextActive, accountInfo = null, servers = emptyList()) }
                // With no account left, the state stays empty with a null active account and no
                // fetch.
                if (nextActive != null) {
                    switchActiveAccount(nextActive)
                }
            }
            // This runs right after switchActiveAccount starts its fetch and does not wait for it
            // to finish.
            _uiState.update { it.copy(isLoading = false, statusMessage = "Akun '${account.name}' dihapus") }
        }
    }

    /**
     * Clears both messages at once, for the UI to call after it has shown one.
     */
    fun clearStatusMessage() {
        _uiState.update { it.copy(statusMessage = null, errorMessage = null) }
    }

    /**
     * Loads servers and account info for a token, with an 8-second limit on the first phase. The
     * rest loads in the background. Results are written only if the token is still the active one.
     */
    fun fetchUpCloudData(token: String, isUserRefresh: Boolean = false) {
        val cleanToken = token.trim()
        // A blank token makes no request. The flags are only reset so that no spinner stays on.
        if (cleanToken.isBlank()) {
            _uiState.update { it.copy(isLoading = false, isRefreshing = false) }
            return
        }


        // Only one refresh runs at a time. The cancelled job's catch block ignores
        // CancellationException and leaves the state as it is.
        currentRefreshJob?.cancel()
        currentRefreshJob = viewModelScope.launch {
            // With servers already cached, a refresh shows only isRefreshing instead of the
            // full-screen loading flag.
            _uiState.update { 
                it.copy(
                    isLoading = it.servers.isEmpty(), 
                    isRefreshing = isUserRefresh
                ) 
            }
            
            // Inside withTimeoutOrNull(8000L), a timeout cancels the parallel fetch and gives
            // null, which is treated as a timeout below.
            try {
                // Fetch servers and account in parallel for max speed
                val coreResult = withTimeoutOrNull(8000L) {
                    // The fetch receives the ViewModel, the trimmed token and the scope. Its
                    // result's first and second parts are used as the server and account Results.
                    coroutineScope { CoreResultFetch(this@UpCloudViewModel, cleanToken)(this) }
                }

                // Both are null on timeout, so both success flags below become false.
                val serversRes = coreResult?.first
                val accountRes = coreResult?.second

                // Each part counts on its own. A failed part falls back to what is already in
                // state, so one failure does not empty the other's data.
                val serversSuccess = serversRes?.isSuccess == true
                val accountSuccess = accountRes?.isSuccess == true
                
                val finalServers = if (serversSuccess) serversRes?.getOrNull() else _uiState.value.servers
                val finalAccount = if (accountSuccess) accountRes?.getOrNull() else _uiState.value.accountInfo

                // Inside update, the check reads the newest state, so a switch made while the
                // request was in flight is seen.
                _uiState.update {
                    // Critical Session Guard: Verify account hasn't switched while fetching
                    val activeToken = it.activeAccount?.token?.trim()
                    // A null active token passes this guard. A different token means this result
                    // belongs to another account, and only the flags are reset.
                    if (activeToken != null && activeToken != cleanToken) {
                        return@update it.copy(isLoading = false, isRefreshing = false)
                    }
                    
                    // Example: servers succeed and the account fails, so servers are replaced,
                    // accountInfo keeps its old value and no error is written.
                    val hasAnySuccess = serversSuccess || accountSuccess
                    
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        servers = finalServers ?: it.servers,
                        accountInfo = finalAccount ?: it.accountInfo,
                        errorMessage = if (!hasAnySuccess && coreResult != null) {
                            // Both parts failed without a timeout. The server error is preferred
                            // over the account error, then a fixed text, and the message is
                            // cleaned before it is shown.
                            val serverErr = serversRes?.exceptionOrNull()?.message
                            val accountErr = accountRes?.exceptionOrNull()?.message
                            HumanReadableError.cleanMessage(serverErr ?: accountErr ?: "Koneksi UpCloud gagal")
                        } else {
                            // A timeout is reported only when no servers are cached yet.
                            // An operation's error that is still to be shown is kept.
                            if (coreResult == null && it.servers.isEmpty()) "Koneksi lambat (timeout), silakan coba lagi" else it.errorMessage
                        },
                        // An operation's outcome (or error) that is still to be shown is kept over the sync note.
                        statusMessage = if (isUserRefresh && hasAnySuccess && it.errorMessage == null) it.statusMessage ?: "Akun, Saldo & VPS tersinkronisasi" else it.statusMessage
                    )
                }

                // Background: load remaining data
                launch(Dispatchers.IO) {
                    // This launch is a child of the refresh job. It runs after the guarded update
                    // even if that update was skipped or timed out, and it is cancelled with the
                    // job.
                    FetchUpCloudDataStep(this@UpCloudViewModel, cleanToken)()
                }
            } catch (e: Exception) {
                // Cancellation from a newer refresh is ignored. Other errors are shown only when
                // no servers are cached; otherwise the error is cleared.
                if (e !is CancellationException) {
                    _uiState.update {
                        it.copy(
                            isLoading = false, 
                            isRefreshing = false, 
                            errorMessage = if (it.servers.isEmpty()) "Gagal memuat data UpCloud: ${e.message}" else null
                        )
                    }
                }
            }
        }
    }

    /**
     * Reloads the active account, or the first account if none is active yet, and shows the sync
     * message on success.
     */
    fun refreshActiveAccountData() {
        val activeAcc = _uiState.value.activeAccount ?: _uiState.value.accounts.firstOrNull()
        if (activeAcc != null && activeAcc.token.isNotBlank()) {
            // When the first account was used as a fallback, it is made active first so that
            // fetchUpCloudData's token guard accepts its result.
            if (_uiState.value.activeAccount == null) {
                _uiState.update { it.copy(activeAccount = activeAcc) }
            }
            // lastFetchedToken is not changed here, so a later emission with this token can still
            // skip its own fetch.
            fetchUpCloudData(activeAcc.token, isUserRefresh = true)
        } else {
            // Covers no accounts and a blank token alike. isRefreshing is reset so a
            // pull-to-refresh indicator stops.
            _uiState.update { it.copy(isRefreshing = false, errorMessage = "Pilih atau tambahkan akun UpCloud terlebih dahulu.") }
        }
    }

    /**
     * Does nothing without an active account. The token is read once, so a later account switch
     * does not change this load.
     */
    fun loadServerDetail(uuid: String) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token
        viewModelScope.launch {
            _uiState.update {
                // Clear the previous server's detail so stale data is not shown while
                // the new one loads. On failure, selectedServerDetail stays null.
                it.copy(
                    isLoading = true,
                    selectedServerDetail = null
                )
            }
            
            // The detail (with its console state) and the firewall rules load together.
            coroutineScope {
                // The firewall rules load in a child coroutine while the detail loads on the
                // current one. coroutineScope waits for both before clearing isLoading.
                launch { LoadFirewallRulesCoroutine(this@UpCloudViewModel, token, uuid)() }
                LoadServerDetailStep(this@UpCloudViewModel, token, uuid)()
            }

            // This runs after both loads have finished, because coroutineScope returns only when
            // its children are done.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Reloads one server's detail without setting isLoading, so it can be called after operations
     * without showing a spinner.
     */
    fun refreshServerDetail(uuid: String) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token
        viewModelScope.launch {
            coroutineScope {
                // It receives the scope, so any coroutines it launches are awaited before this
                // launch ends.
                RefreshServerDetailCoroutine(this@UpCloudViewModel, token, uuid)(this)
            }
        }
    }

    /**
     * Powers a server on. The list shows it as started at once, and the refreshes that follow
     * replace that guess with real data.
     */
    fun startServer(uuid: String) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token
        // The token was captured before the launch, so an account switch during the call does not
        // change which account is used.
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
                    isOperationRunning = true,
                    operationProgress = "Menyalakan VPS..."
                )
            }

            // startServer is an extension from the repository package, imported at the top. It
            // returns a Result with the server details.
            upCloudRepo.startServer(token, uuid)
                .onSuccess { details ->
                    val serverName = details.hostname ?: details.title ?: "Server"
                    val msg = "VPS '${serverName}' sedang dinyalakan..."
                    _uiState.update { it.copy(statusMessage = msg, selectedServerDetail = details) }
                    UpCloudNotificationHelper.notifyServerOperation(getApplication(), "🚀 VPS Berhasil Dinyalakan", msg, true)
                    // Both refreshes launch their own coroutines and are not awaited. The
                    // operation flag below is cleared before they finish.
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

            // The flag is reset on success and on failure alike, since Result's onSuccess and
            // onFailure do not throw.
            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /**
     * Powers a server off; hard is passed to the repository unchanged. Its flow matches
     * startServer, with "stopped" as the optimistic state.
     */
    fun stopServer(uuid: String, hard: Boolean) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token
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
                    isOperationRunning = true,
                    operationProgress = "Menghentikan VPS..."
                )
            }

            // If this fails, the refreshes in onFailure bring back the real state in place of the
            // optimistic one.
            upCloudRepo.stopServer(token, uuid, hard)
                .onSuccess { details ->
                    val serverName = details.hostname ?: details.title ?: "Server"
                    val msg = "VPS '${serverName}' berhasil dihentikan"
                    _uiState.update { it.copy(statusMessage = msg, selectedServerDetail = details) }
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

            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /**
     * Runs RestartServerCoroutine: the server is marked "maintenance" while the restart runs, the
     * operation flag shows progress, and the outcome is notified and refreshed.
     */
    fun restartServer(uuid: String, isHard: Boolean = false) {
        val activeAcc = _uiState.value.activeAccount ?: return
        val token = activeAcc.token
        viewModelScope.launch {
            RestartServerCoroutine(isHard, this@UpCloudViewModel, token, uuid)()
        }
    }

    /**
     * Changes the hostname on the API. On success it also rewrites a saved password record for the
     * server so that the record shows the new name.
     */
    fun renameServer(uuid: String, newHostname: String) {
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isOperationRunning = true, operationProgress = "Memperbarui hostname di UpCloud...") }
            val result = upCloudRepo.renameServer(token, uuid, newHostname)
            result.onSuccess { detail ->
                _uiState.update {
                    it.copy(
                        selectedServerDetail = detail,
                        statusMessage = "Hostname VPS berhasil diubah menjadi '${detail.hostname ?: detail.title ?: newHostname}'"
                    )
                }
                // Also update Firestore record if we have a saved password for this server
                val existingPassword = _uiState.value.savedPasswords.find { it.serverUuid == uuid }
                // Only servers that already have a saved password are written again. The password,
                // auth type and both SSH keys are copied from that entry.
                if (existingPassword != null) {
                    val currentAccountName = _uiState.value.activeAccount?.name ?: "Default"
                    val targetHostname = detail.hostname ?: detail.title ?: newHostname
                    // The account name falls back to "Default" when no account is active. The
                    // hostname uses the server's answer first, then the requested name.
                    firestoreRepo.savePassword(
                        accountName = currentAccountName,
                        serverUuid = uuid,
                        hostname = targetHostname,
                        password = existingPassword.password,
                        authType = existingPassword.authType,
                        sshPublicKey = existingPassword.sshPublicKey,
                        sshPrivateKey = existingPassword.sshPrivateKey
                    )
                }
                // Refresh entire dashboard cards and server detail
                refreshServerDetail(uuid)
                // Refreshes both the detail and the server list, so the new name shows on every
                // screen.
                refreshActiveAccountData()
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal rename VPS: ${err.message ?: "Silakan periksa format nama"}") }
            }
            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /**
     * Changes a server's plan. The returned detail is stored and only the account's server list is
     * fetched again.
     */
    fun resizeServer(uuid: String, newPlan: String) {
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isOperationRunning = true, operationProgress = "Mengubah spesifikasi plan...") }
            val result = upCloudRepo.resizeServer(token, uuid, newPlan)
            // The status shows the requested plan string exactly as given, not a value from the
            // response.
            result.onSuccess { detail ->
                _uiState.update {
                    it.copy(
                        selectedServerDetail = detail,
                        statusMessage = "VPS berhasil di-resize ke $newPlan"
                    )
                }
                // Refresh account server lists
                refreshActiveAccountData()
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal resize VPS: ${HumanReadableError.cleanMessage(err.message)}") }
            }
            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /**
     * Deletes a server in stages: make sure it is stopped, delete it with retries, clean up
     * storage and its stored password, then call onCompleted. onCompleted runs only when
     * everything has succeeded.
     */
    fun deleteServer(uuid: String, onCompleted: () -> Unit) {
        val token = _uiState.value.activeAccount?.token ?: return
        // The name comes from the server list, or from the open detail if the list lacks it. With
        // neither, the label is "Server" and the power state is unknown.
        val server = _uiState.value.servers.find { it.uuid == uuid } 
            ?: _uiState.value.selectedServerDetail?.takeIf { it.uuid == uuid }?.let { 
                // Only the fields needed here are copied into a summary. The rest keep their
                // defaults.
                ServerSummary(uuid = it.uuid, title = it.title, hostname = it.hostname, state = it.state) 
            }
            
        val hostname = server?.hostname ?: server?.title ?: "Server"
        
        viewModelScope.launch {
            try {
                // operationType, operationTarget and this start time mark a long-running delete in
                // state. Every exit path resets all three.
                val startTime = System.currentTimeMillis()
                _uiState.update { it.copy(isOperationRunning = true, operationProgress = "Memeriksa status daya & koneksi '$hostname'...", operationType = "DELETE_VPS", operationTarget = hostname, operationStartTime = startTime) }
                
                // A fresh state is fetched because the list may be out of date. If this call
                // fails, the cached state is used, and if that is missing too, "started" is
                // assumed.
                val detailRes = upCloudRepo.getServerDetails(token, uuid)
                val detail = detailRes.getOrNull()
                val currentState = detail?.state ?: server?.state ?: "started"
                
                // An already stopped server skips both the stop request and the polling.
                if (currentState != "stopped") {
                    _uiState.update { it.copy(operationProgress = "Mengirim sinyal shutdown daya ke hypervisor untuk '$hostname'...") }
                    // A server in "maintenance" gets no stop request; polling only waits for it to
                    // reach "stopped". Any other state gets a hard stop.
                    if (currentState != "maintenance") {
                        // The stop result is not read. The polling below decides when to go on.
                        upCloudRepo.stopServer(token, uuid, true)
                    }
                    
                    var pollState = currentState
                    var pollCount = 0
                    // 50 polls at 2 seconds each allow about 100 seconds for shutdown.
                    val maxPollCount = 50
                    // After 50 polls the loop ends and deletion is tried even if the server never
                    // reported "stopped".
                    while (pollState != "stopped" && pollCount < maxPollCount) {
                        pollCount++
                        val elapsedSec = pollCount * 2
                        // The elapsed time counts polls times two. On the 3rd poll, for example, 6
                        // seconds is shown before that poll's wait.
                        _uiState.update { it.copy(operationProgress = "Menunggu shutdown daya '$hostname' selesai... ($elapsedSec detik)") }
                        delay(2000)
                        val checkRes = upCloudRepo.getServerDetails(token, uuid)
                        // A failed check keeps the previous state. A detail without a state counts
                        // as "maintenance", so polling goes on.
                        if (checkRes.isSuccess) {
                            pollState = checkRes.getOrNull()?.state ?: "maintenance"
                        }
                    }
                }
                
                _uiState.update { it.copy(operationProgress = "Menghapus instance VPS '$hostname' & storage dari cluster...") }
                
                // deleteErrMsg keeps only the last attempt's message. That message is shown if all
                // attempts fail.
                var deleteSuccess = false
                var deleteErrMsg = ""
                val maxAttempts = 8
                // Attempt 1 runs at once. Attempts 2 to 8 each wait 2.5 seconds first, which adds
                // up to 17.5 seconds of waiting.
                for (attempt in 1..maxAttempts) {
                    if (attempt > 1) {
                        _uiState.update { it.copy(operationProgress = "Menghapus VPS '$hostname' (menunggu pelepasan disk... percobaan $attempt/$maxAttempts)...") }
                        delay(2500)
                    }
                    val res = upCloudRepo.deleteServer(token, uuid)
                    if (res.isSuccess) {
                        deleteSuccess = true
                        break
                    } else {
                        // The error text is searched case-insensitively below for state, lock or
                        // conflict words.
                        deleteErrMsg = res.exceptionOrNull()?.message ?: "Gagal menghapus server"
                        // State or lock conflicts get an extra pause before the next attempt
                        if (deleteErrMsg.contains("ILLEGAL", ignoreCase = true) || deleteErrMsg.contains("STATE", ignoreCase = true) || deleteErrMsg.contains("locked", ignoreCase = true) || deleteErrMsg.contains("conflict", ignoreCase = true)) {
                            // A matching error adds 2 seconds, even after the last attempt. At
                            // most this adds 16 seconds over 8 attempts.
                            delay(2000)
                        }
                    }
                }
                
                // When every attempt fails, the operation fields are reset, the error is shown and
                // notified, and the method returns without calling onCompleted.
                if (!deleteSuccess) {
                    val humanError = HumanReadableError.cleanMessage(deleteErrMsg)
                    _uiState.update { it.copy(isOperationRunning = false, operationProgress = null, operationType = null, operationTarget = null, operationStartTime = 0L, errorMessage = "Gagal menghapus VPS '$hostname': $humanError") }
                    UpCloudNotificationHelper.notifyServerOperation(getApplication(), "❌ Gagal Menghapus VPS", humanError, false)
                    refreshActiveAccountData()
                    return@launch
                }
                
                // The server is removed from the list right away, before the cleanup calls, so the
                // UI drops it without waiting for a refresh.
                _uiState.update { it.copy(servers = it.servers.filter { s -> s.uuid != uuid }, operationProgress = "Membersihkan disk storage orphan & Token Vault...") }
                
                // Cleanup orphaned storages
                upCloudRepo.cleanupOrphanStorages(token)
                
                // Remove the server's stored password
                firestoreRepo.deletePasswordByServerUuid(uuid, token)
                
                // The success message is set after cleanup. The results of the storage cleanup and
                // of the password deletion are not checked.
                val successMsg = "VPS '$hostname' dan seluruh disk storage berhasil dihapus bersih"
                _uiState.update { it.copy(isOperationRunning = false, operationProgress = null, operationType = null, operationTarget = null, operationStartTime = 0L, statusMessage = successMsg) }
                UpCloudNotificationHelper.notifyServerOperation(getApplication(), "🗑️ VPS Berhasil Dihapus", successMsg, true)
                
                refreshActiveAccountData()
                // Called after the refresh has been launched, so the caller can leave the detail
                // screen of the deleted server.
                onCompleted()
            } catch (err: Exception) {
                // Any exception in the steps above ends here. The operation fields are reset and
                // the account data is reloaded just as on a normal failure.
                val humanError = HumanReadableError.cleanMessage(err.message)
                _uiState.update { it.copy(isOperationRunning = false, operationProgress = null, operationType = null, operationTarget = null, operationStartTime = 0L, errorMessage = "Gagal menghapus VPS: $humanError") }
                UpCloudNotificationHelper.notifyServerOperation(getApplication(), "❌ Gagal Menghapus VPS", humanError, false)
                refreshActiveAccountData()
            }
        }
    }

    /** Deletes leftover storage disks on the active account and reports how many were removed. */
    fun cleanupOrphanStorages() {
        // Does nothing without an active account.
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isOperationRunning = true, operationProgress = "Memindai & membersihkan disk storage yang menumpuk...") }
            val result = upCloudRepo.cleanupOrphanStorages(token)
            result.onSuccess { removedCount ->
                if (removedCount > 0) {
                    // The count from the repository chooses between this message and the "already
                    // clean" message below, which covers zero.
                    _uiState.update { it.copy(statusMessage = "Berhasil menghapus $removedCount disk storage yang menumpuk! Akun kini bersih.") }
                } else {
                    _uiState.update { it.copy(statusMessage = "Semua storage bersih. Tidak ada disk yang tertinggal.") }
                }
                refreshActiveAccountData()
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal membersihkan storage: " + HumanReadableError.cleanMessage(err.message)) }
            }
            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /** Get console login details for a specific server UUID. */
    fun loadConsole(uuid: String) {
        // Fetches the console connection details and stores them in selectedServerConsole.
        // isLoading stays set for the duration of the call.
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            val result = upCloudRepo.getConsoleDetails(token, uuid)
            result.onSuccess { details ->
                _uiState.update { it.copy(selectedServerConsole = details) }
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal mengambil data konsol VNC: " + HumanReadableError.cleanMessage(err.message)) }
            }
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /** Activate/Deactivate VNC Console connection access with an optional password. */
    fun toggleVnc(uuid: String, enabled: Boolean, password: String?) {
        // Turns VNC access on or off. The password may be null, and the operation flag stays set
        // during the call.
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isOperationRunning = true, operationProgress = if (enabled) "Mengaktifkan VNC Console..." else "Menonaktifkan VNC Console...") }
            val result = upCloudRepo.modifyServerVnc(token, uuid, enabled, password)
            // Rebuilds the console details from the returned server detail so selectedServerConsole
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
                        selectedServerDetail = detail,
                        selectedServerConsole = details,
                        statusMessage = if (enabled) "VNC Console berhasil diaktifkan!" else "VNC Console dinonaktifkan."
                    )
                }
            }.onFailure { err ->
                _uiState.update { it.copy(errorMessage = "Gagal mengubah konfigurasi VNC: " + HumanReadableError.cleanMessage(err.message)) }
            }
            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /** Load server stats graph data for the given period type; errors are written into the stats text. */
    fun loadStats(uuid: String, type: String) {
        // Loads the stats text for one period type of one server.
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            // The old stats are cleared first so data from the previous period type is not shown
            // during the load.
            _uiState.update { it.copy(selectedServerStats = null) }
            val result = upCloudRepo.getStats(token, uuid, type)
            // Failures are written into selectedServerStats with an "Error:" prefix instead of errorMessage,
            // so its readers must check for that prefix. No isLoading flag is set here.
            result.onSuccess { json ->
                _uiState.update { it.copy(selectedServerStats = json) }
            }.onFailure { err ->
                _uiState.update { it.copy(selectedServerStats = "Error: ${err.message}") }
            }
        }
    }

    // --- Logika Manajemen Firewall ---

    fun applyFirewallRules(uuid: String, rules: List<FirewallRuleDefinition>) {
        // Creates the rules one at a time on the server and then reloads the firewall list.
        val activeAccount = _uiState.value.activeAccount ?: return
        val token = activeAccount.token

        viewModelScope.launch {
            _uiState.update { it.copy(isOperationRunning = true, operationProgress = "Menerapkan aturan firewall...") }
            // Only successful creations are counted. Failed rules are skipped without an error
            // message. For example, 5 rules with 2 failures report 3.
            var appliedCount = 0
            for (rule in rules) {
                // The rules are sent in list order, and each call waits for the previous one to
                // finish.
                upCloudRepo.createFirewallRule(token, uuid, rule).onSuccess { appliedCount++ }
            }
            _uiState.update { it.copy(statusMessage = "${appliedCount} aturan firewall berhasil dibuat") }
            
            // A wait of 1.5 seconds before the rules are listed again. The operation flag stays
            // set during the wait.
            delay(1500)
            // If this listing fails, the previous selectedServerFirewallRules stay in the state.
            upCloudRepo.listFirewallRules(token, uuid).onSuccess { list ->
                _uiState.update { it.copy(selectedServerFirewallRules = list) }
            }
            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /**
     * Removes the rule at the given position and reloads the list only if the removal worked. A
     * failure leaves the state as it was.
     */
    fun deleteFirewallRule(uuid: String, position: Int) {
        val activeAccount = _uiState.value.activeAccount ?: return
        val token = activeAccount.token

        // No operation flag or progress is set, so the UI shows no busy state during the call.
        viewModelScope.launch {
            upCloudRepo.deleteFirewallRule(token, uuid, position).onSuccess {
                _uiState.update { it.copy(statusMessage = "Aturan posisi $position dihapus") }
                upCloudRepo.listFirewallRules(token, uuid).onSuccess { list ->
                    _uiState.update { it.copy(selectedServerFirewallRules = list) }
                }
            }
        }
    }

    /**
     * Requests a new address of the given family for the server. The family string is also used in
     * the progress and status texts.
     */
    fun assignIp(uuid: String, family: String) {
        val activeAccount = _uiState.value.activeAccount ?: return
        val token = activeAccount.token

        viewModelScope.launch {
            _uiState.update { it.copy(isOperationRunning = true, operationProgress = "Menugaskan $family baru...") }
            
            upCloudRepo.assignIp(token, uuid, family).onSuccess {
                _uiState.update { it.copy(statusMessage = "$family baru berhasil ditugaskan") }
                // Called inside onSuccess, which is inline, so this 2-second suspension is
                // allowed. The operation flag stays on until it ends.
                delay(2000)
                refreshServerDetail(uuid)
                refreshActiveAccountData()
            }.onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Gagal menugaskan IP: ${HumanReadableError.cleanMessage(e.message)}") }
            }
            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /**
     * Releases an address. The server detail is refreshed only when a serverUuid is given, while
     * the account data is always refreshed on success.
     */
    fun deleteIp(ipAddress: String, serverUuid: String? = null) {
        val token = _uiState.value.activeAccount?.token ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isOperationRunning = true, operationProgress = "Menghapus IP $ipAddress...") }
            upCloudRepo.deleteIpAddress(token, ipAddress)
                .onSuccess {
                    _uiState.update { it.copy(statusMessage = "IP $ipAddress berhasil dihapus") }
                    if (serverUuid != null) refreshServerDetail(serverUuid)
                    refreshActiveAccountData()
                }
                .onFailure { err ->
                    _uiState.update { it.copy(errorMessage = "Gagal hapus IP: ${HumanReadableError.cleanMessage(err.message)}") }
                }
            _uiState.update { it.copy(isOperationRunning = false, operationProgress = null) }
        }
    }

    /**
     * Creates a server from the chosen template, plan and zone. On success it stores the
     * credentials in the vault, then refreshes data and calls onSuccess with the new UUID.
     */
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
        // Without an active account the call returns before the creation-started notification is
        // sent.
        val acc = _uiState.value.activeAccount ?: return
        val token = acc.token

        // This is sent before the coroutine starts, so it appears even if the request fails right
        // away.
        UpCloudNotificationHelper.notifyVpsCreationStarted(getApplication(), hostname)

        viewModelScope.launch {
            // Kept in state with operationType "CREATE_VPS" and the hostname to mark when the
            // long task began.
            val taskStartedTs = System.currentTimeMillis()
            _uiState.update {
                it.copy(
                    isOperationRunning = true,
                    operationProgress = "Mengirim request pembuatan server '$hostname'...",
                    operationType = "CREATE_VPS",
                    operationTarget = hostname,
                    operationStartTime = taskStartedTs
                )
            }
            
            // The OS option's uuid is used as the storage to create from, and the plan's storageGb
            // as the disk size.
            upCloudRepo.createServer(
                token = token,
                planId = plan.planId,
                zoneId = zone.zoneId,
                hostname = hostname,
                title = hostname,
                storageUuid = os.uuid,
                storageSize = plan.storageGb,
                authType = authType,
                rootPassword = password,
                sshPublicKey = sshPublicKey,
                customScript = customScript
            ).onSuccess { server ->
                // Save the server's credentials in the Token Vault
                firestoreRepo.savePassword(
                    accountName = acc.name,
                    serverUuid = server.uuid,
                    hostname = hostname,
                    password = if (authType.equals("ssh_key", ignoreCase = true)) "SSH Key Auth" else password,
                    token = token,
                    authType = authType,
                    sshPublicKey = sshPublicKey,
                    sshPrivateKey = sshPrivateKey
                )

                // For ssh_key auth, compared case-insensitively, the vault above stores a fixed
                // marker text in place of a password. The label here changes to match.
                val authLabel = if (authType.equals("ssh_key", ignoreCase = true)) "SSH Key" else "Password"
                val finishedMsg = "VPS '$hostname' berhasil dibuat dengan otentikasi $authLabel & tersimpan di Token Vault"

                _uiState.update {
                    it.copy(
                        operationProgress = "Menyiapkan server...",
                        statusMessage = finishedMsg
                    )
                }

                UpCloudNotificationHelper.notifyVpsCreationSuccess(getApplication(), hostname, finishedMsg)
                refreshActiveAccountData()
                // Called after the refresh is launched, with the UUID returned by the API.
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

            // All operation fields are reset on success and on failure. operationProgress also
            // loses its "preparing" text here.
            _uiState.update {
                it.copy(
                    isOperationRunning = false,
                    operationProgress = null,
                    operationType = null,
                    operationTarget = null,
                    operationStartTime = 0L
                )
            }
        }
    }

    /**
     * Saves a new root password for a server. It also works with no active account: the name then
     * becomes "Default" and the token is null.
     */
    fun updateVpsPassword(serverUuid: String, hostname: String, newPassword: String) {
        val acc = _uiState.value.activeAccount
        val accountName = acc?.name ?: "Default"
        val token = acc?.token
        
        viewModelScope.launch {
            // Only the password fields are passed. Any auth type or SSH key arguments keep their
            // defaults in savePassword.
            firestoreRepo.savePassword(
                accountName = accountName,
                serverUuid = serverUuid,
                hostname = hostname,
                password = newPassword,
                token = token
            )
            _uiState.update {
                it.copy(statusMessage = "Password root VPS '$hostname' berhasil diperbarui & disinkronkan ke Token Vault")
            }
        }
    }

    fun syncPasswordsToTokenVault() {
        // Without an active account nothing runs and the operation flag is never set.
        val activeAcc = _uiState.value.activeAccount ?: return
        // Sends the merged savedPasswords list, which holds both local and vault entries, to the
        // active account's vault.
        viewModelScope.launch {
            _uiState.update { it.copy(isOperationRunning = true) }
            val res = firestoreRepo.syncLocalPasswordsToTokenVault(activeAcc.token, _uiState.value.savedPasswords)
            if (res.isSuccess) {
                // A success with a null count is reported as 0.
                val count = res.getOrNull() ?: 0
                _uiState.update { it.copy(isOperationRunning = false, statusMessage = "$count password VPS berhasil disinkronkan ke Token Vault (${activeAcc.name})") }
            } else {
                _uiState.update { it.copy(isOperationRunning = false, errorMessage = "Gagal sinkronisasi ke Token Vault: ${res.exceptionOrNull()?.message}") }
            }
        }
    }

    /**
     * The id may be a record id or a server UUID. Entries matching either one are removed from the
     * state, from both caches and from Firestore.
     */
    fun deletePassword(id: String) {
        viewModelScope.launch {
            // Find uuid
            val sUuid = _uiState.value.savedPasswords.find { it.id == id || it.serverUuid == id }?.serverUuid ?: id
            
            // Optimistic UI update
            _uiState.update { state ->
                state.copy(
                    savedPasswords = state.savedPasswords.filterNot { it.id == id || (sUuid.isNotBlank() && it.serverUuid == sUuid) },
                    statusMessage = "Password dihapus dari cloud"
                )
            }
            
            // Delete from local cached properties too
            localUserPasswords = localUserPasswords.filterNot { it.id == id || (sUuid.isNotBlank() && it.serverUuid == sUuid) }
            // Both caches are filtered as well, so the next merge cannot bring the entry back
            // until a flow emits again.
            tokenVaultPasswords = tokenVaultPasswords.filterNot { it.id == id || (sUuid.isNotBlank() && it.serverUuid == sUuid) }
            
            // Despite its name, the list holds every account's non-blank token, not just the
            // active one.
            val activeTokens = _uiState.value.accounts.map { it.token }.filter { it.isNotBlank() }
            // The optimistic removal is not undone if this fails; only an error message is added.
            firestoreRepo.deletePassword(id, sUuid, activeTokens).onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Gagal menghapus password dari cloud: ${e.message}") }
            }
        }
    }

    /**
     * Empties the state and both caches right away, then deletes everything in Firestore for all
     * accounts' non-blank tokens.
     */
    fun deleteAllPasswords() {
        viewModelScope.launch {
            _uiState.update { state ->
                state.copy(
                    savedPasswords = emptyList(),
                    statusMessage = "Semua password cloud berhasil dihapus"
                )
            }
            
            // Clear out the local lists
            localUserPasswords = emptyList()
            // The caches are cleared too, so a merge started by one flow does not bring back the
            // other source's old entries.
            tokenVaultPasswords = emptyList()
            
            val activeTokens = _uiState.value.accounts.map { it.token }.filter { it.isNotBlank() }
            // As in deletePassword, a failure here adds an error but does not restore the cleared
            // list.
            firestoreRepo.deleteAllPasswords(activeTokens).onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Gagal menghapus password dari cloud: ${e.message}") }
            }
        }
    }
}
