/*
 * Launches independent re-fetches of server info and firewall rules in the caller's scope and
 * returns at once, so the two state updates may land in either order.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class RefreshServerDetailCoroutine(
    private val model: UpCloudViewModel,
    private val token: String,
    private val uuid: String,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Fetch main info
        scope.launch {
            RefreshServerInfoCoroutine(model, token, uuid).invoke()
        }

        // Fetch firewall rules
        scope.launch {
            RefreshFirewallRulesCoroutine(model, token, uuid).invoke()
        }
    }
}
