/*
 * Re-fetches one server's firewall rules and replaces the selected server's rules in the shared UI
 * state; on failure the current rules stay as they are.
 */
package com.example.ui.viewmodel

class RefreshFirewallRulesCoroutine(
    private val model: UpCloudViewModel,
    private val token: String,
    private val uuid: String,
) {
    suspend operator fun invoke() {
        val result = model.upCloudRepo.listFirewallRules(token, uuid)
        if (result.isSuccess) {
            val remoteRules = result.getOrNull()
            // A null success value is stored as an empty list, and the loop retries when another
            // state update lands between the read and the compare-and-set.
            do {
                val currentState = model._uiState
                val oldValue = currentState.value
            } while (
                !currentState.compareAndSet(
                    expect = oldValue,
                    update = oldValue.copy(selectedServerFirewallRules = remoteRules.orEmpty())
                )
            )
        }
    }
}
