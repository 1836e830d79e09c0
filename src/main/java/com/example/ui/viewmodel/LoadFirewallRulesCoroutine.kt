/*
 * Fetches the firewall rules for one server and stores them as the selected server's rules in the
 * shared UI state; a failed call leaves the state unchanged.
 */
package com.example.ui.viewmodel

class LoadFirewallRulesCoroutine(
    private val model: UpCloudViewModel,
    private val token: String,
    private val uuid: String,
) {
    suspend operator fun invoke() {
        val result = model.upCloudRepo.listFirewallRules(token, uuid)
        if (result.isSuccess) {
            val rules = result.getOrNull()
            // The compare-and-set loop retries if another writer changes the state first, and a
            // null success value is stored as an empty list.
            do {
                val currentState = model._uiState
                val oldValue = currentState.value
            } while (
                !currentState.compareAndSet(
                    expect = oldValue,
                    update = oldValue.copy(selectedServerFirewallRules = rules.orEmpty())
                )
            )
        }
    }
}
