package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.FirewallRuleDefinition
import com.example.data.remote.HumanReadableError
import com.example.data.repository.UpCloudRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class UpCloudViewModel(application: Application) : AndroidViewModel(application) {

    private val dbHelper = com.example.data.local.PrefsManager(application)
    private val upCloudRepo = UpCloudRepository(dbHelper)

    private val _uiState = MutableStateFlow(UpCloudUiState())

    // --- Logika Manajemen Firewall ---

    fun applyFirewallRules(uuid: String, rules: List<FirewallRuleDefinition>) {
        // Without an active account or token the call returns at once and sets no loading flag or
        // message.
        val activeAccount = _uiState.value.activeAccount ?: return
        val token = activeAccount.token ?: return

        viewModelScope.launch {
            _uiState.update { it.copy(isActionLoading = true, actionMessage = "Menerapkan aturan firewall...") }
            var appliedCount = 0
            for (rule in rules) {
                // Rules are sent one at a time. A failed rule is skipped without an error, so the
                // count covers only successes. For example, 3 rules with 1 failure report "2
                // aturan", and an empty list reports "0".
                upCloudRepo.createFirewallRule(token, uuid, rule).onSuccess { appliedCount++ }
            }
            _uiState.update { it.copy(actionSuccess = "${appliedCount} aturan firewall berhasil dibuat") }
            
            delay(1500)
            // If this listing fails, the previous firewallRules stay in the state.
            upCloudRepo.listFirewallRules(token, uuid).onSuccess { list ->
                _uiState.update { it.copy(firewallRules = list) }
            }
            _uiState.update { it.copy(isActionLoading = false, actionMessage = null) }
        }
    }

    fun deleteFirewallRule(uuid: String, position: Int) {
        val activeAccount = _uiState.value.activeAccount ?: return
        val token = activeAccount.token ?: return

        viewModelScope.launch {
            // The list is reloaded only after a successful delete. A failure leaves the state and
            // messages unchanged.
            upCloudRepo.deleteFirewallRule(token, uuid, position).onSuccess {
                _uiState.update { it.copy(actionSuccess = "Aturan posisi $position dihapus") }
                upCloudRepo.listFirewallRules(token, uuid).onSuccess { list ->
                    _uiState.update { it.copy(firewallRules = list) }
                }
            }
        }
    }

    fun assignIp(uuid: String, family: String) {
        val activeAccount = _uiState.value.activeAccount ?: return
        val token = activeAccount.token ?: return

        viewModelScope.launch {
            _uiState.update { it.copy(isActionLoading = true, actionMessage = "Menugaskan $family baru...") }
            
            // The refresh runs only on success.
            upCloudRepo.assignIp(token, uuid, family).onSuccess {
                _uiState.update { it.copy(actionSuccess = "$family baru berhasil ditugaskan") }
                delay(2000)
                refreshServerDetail(uuid)
                refreshActiveAccountData()
            }.onFailure { e ->
                _uiState.update { it.copy(errorMessage = "Gagal menugaskan IP: ${HumanReadableError.cleanMessage(e.message)}") }
            }
            // Reached after both success and failure, so loading is always cleared.
            _uiState.update { it.copy(isActionLoading = false, actionMessage = null) }
        }
    }

}
