/*
 * Logs a failed token vault observation as a warning and emits nothing to the collector.
 */
package com.example.ui.viewmodel

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

class TokenVaultErrorLogger {
    suspend operator fun invoke(collector: FlowCollector<*>, e: Throwable) {
        Log.w("UpCloudVM", "Observe token vault failed: ${e.message}")
    }
}
