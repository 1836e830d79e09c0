package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudRed
import com.example.util.AppUpdateInfo

/**
 * Shows one update announcement: version, title, date, highlights, description and, when there is
 * one, its download link.
 */
@Composable
fun AppUpdateDialog(
    updateInfo: AppUpdateInfo,
    onDismiss: () -> Unit,
    onNavigateToDonation: () -> Unit
) {
    val uriHandler = LocalUriHandler.current
    val downloadUrl = updateInfo.downloadUrl?.takeIf { it.isNotBlank() }
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { Icon(AppIcons.RocketLaunch, contentDescription = null, tint = UpCloudCyan) },
        title = { Text(updateInfo.title, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    "Versi ${updateInfo.version} • ${updateInfo.date}",
                    style = MaterialTheme.typography.labelMedium,
                    color = UpCloudCyan
                )
                if (updateInfo.isUrgent) {
                    Text("Pembaruan penting", color = UpCloudRed, fontWeight = FontWeight.Bold)
                }
                updateInfo.highlights.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
                Text(updateInfo.description, style = MaterialTheme.typography.bodyMedium)
                downloadUrl?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = UpCloudCyan) }
            }
        },
        confirmButton = {
            Row {
                downloadUrl?.let { TextButton(onClick = { uriHandler.openUri(it) }) { Text("Unduh") } }
                TextButton(onClick = onDismiss) { Text("Tutup") }
            }
        },
        dismissButton = {
            TextButton(onClick = onNavigateToDonation) { Text("Dukung via Donasi") }
        }
    )
}
