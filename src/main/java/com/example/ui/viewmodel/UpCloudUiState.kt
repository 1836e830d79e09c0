package com.example.ui.viewmodel

import com.example.data.model.AccountInfo
import com.example.data.model.FirewallRuleDetail
import com.example.data.model.IPAddressDetail
import com.example.data.model.RemoteAccessDetails
import com.example.data.model.SavedPasswordEntity
import com.example.data.model.ServerDetail
import com.example.data.model.StorageDetail
import com.example.data.model.UpCloudAccountEntity

/**
 * Every field has a default, so UpCloudUiState() is an empty, idle state: no active account, no
 * selected server, isOperationRunning false, operationStartTime 0. As a data class, copy changes
 * only the named fields, and equality compares every field, lists and maps included.
 */
data class UpCloudUiState(
    val accounts: List<UpCloudAccountEntity> = emptyList(),
    val activeAccount: UpCloudAccountEntity? = null,
    val accountInfo: AccountInfo? = null,
    val servers: List<ServerDetail> = emptyList(),
    val savedPasswords: List<SavedPasswordEntity> = emptyList(),
    val storages: List<StorageDetail> = emptyList(),
    val ipAddresses: List<IPAddressDetail> = emptyList(),
    val prices: Map<String, Double> = emptyMap(),
    
    // Selected Server Detail state
    val selectedServerDetail: ServerDetail? = null,
    val selectedServerConsole: RemoteAccessDetails? = null,
    val selectedServerFirewallRules: List<FirewallRuleDetail> = emptyList(),
    val selectedServerStats: String? = null,
    
    // Status & Operational State
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isOperationRunning: Boolean = false,
    val operationProgress: String? = null,
    val operationType: String? = null,
    val operationTarget: String? = null,
    val operationStartTime: Long = 0,
    val statusMessage: String? = null,
    val errorMessage: String? = null
)
