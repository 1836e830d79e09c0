/*
 * Loads storages and IP addresses, then prices, for one token, and merges each into the UI state
 * only while that token still belongs to the active account. The requests run one after another,
 * and any exception they or the state updates throw is caught and ignored.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.update

class FetchUpCloudDataStep(
    private val viewModel: UpCloudViewModel,
    private val cleanToken: String
) {
    suspend operator fun invoke() {
        try {
            // Isi coroutine sisa untuk storages, ipAddresses, dan prices
            val repoMore = viewModel.upCloudRepo
            val storagesRes = repoMore.listStorage(cleanToken)
            val ipsRes = repoMore.listIpAddresses(cleanToken)

            viewModel._uiState.update { currentS ->
                if (currentS.activeAccount?.token?.trim() == cleanToken) {
                    currentS.copy(
                        storages = if (storagesRes.isSuccess) storagesRes.getOrThrow() else currentS.storages,
                        ipAddresses = if (ipsRes.isSuccess) ipsRes.getOrThrow() else currentS.ipAddresses
                    )
                } else {
                    currentS
                }
            }

            // Prices are loaded only once, so a non-empty list skips the request.
            if (viewModel._uiState.value.prices.isNotEmpty()) return

            val pricesRes = repoMore.getPrices(cleanToken)
            viewModel._uiState.update { currentS ->
                if (currentS.activeAccount?.token?.trim() != cleanToken) {
                    return@update currentS
                }
                currentS.copy(
                    prices = if (pricesRes.isSuccess) pricesRes.getOrThrow() else currentS.prices
                )
            }
        } catch (e: Exception) {
            // Abaikan detail non-kritis dengan aman di belakang
        }
    }
}
