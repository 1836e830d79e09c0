/*
 * Bundles account, server, storage, IP, price, selected-server and operation-status data into one
 * immutable value that can only be changed by building a new instance, e.g. with the data-class
 * copy() method.
 */
package com.example.ui.viewmodel

import com.example.data.model.AccountInfo
import com.example.data.model.FirewallRuleItem
import com.example.data.model.IpAddressDetail
import com.example.data.model.PriceItem
import com.example.data.model.RemoteAccessDetails
import com.example.data.model.ServerDetail
import com.example.data.model.ServerSummary
import com.example.data.model.StorageItem
import com.example.data.model.UpCloudAccountEntity
import com.example.data.model.VPSPasswordEntity

/**
 * Every property has a default, so a no-argument constructor call yields an empty starting state
 * with empty collections, null optional values, false flags and operationStartTime 0. Equality
 * compares all properties, so changing any one of them produces an unequal state.
 */
data class UpCloudUiState(
    val accounts: List<UpCloudAccountEntity> = emptyList(),
    val activeAccount: UpCloudAccountEntity? = null,
    val accountInfo: AccountInfo? = null,
    val servers: List<ServerSummary> = emptyList(),
    val savedPasswords: List<VPSPasswordEntity> = emptyList(),
    val storages: List<StorageItem> = emptyList(),
    val ipAddresses: List<IpAddressDetail> = emptyList(),
    val prices: Map<String, PriceItem> = emptyMap(),
    
    // Selected Server Detail state
    val selectedServerDetail: ServerDetail? = null,
    val selectedServerConsole: RemoteAccessDetails? = null,
    val selectedServerFirewallRules: List<FirewallRuleItem> = emptyList(),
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
