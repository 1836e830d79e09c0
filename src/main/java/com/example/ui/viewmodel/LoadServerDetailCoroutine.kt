/*
 * Starts the server-info load and the firewall-rule load as two concurrent children of the
 * caller's scope, without waiting for either.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoadServerDetailCoroutine(
    private val model: UpCloudViewModel,
    private val token: String,
    private val uuid: String,
) {
    suspend operator fun invoke(scope: CoroutineScope): Job {
        scope.launch { LoadServerInfoCoroutine(model, token, uuid).invoke() }
        // Only the firewall job is returned, so joining it does not wait for the info load.
        return scope.launch { LoadFirewallRulesCoroutine(model, token, uuid).invoke() }
    }
}
