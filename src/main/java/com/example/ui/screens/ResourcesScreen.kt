/*
 * Renders the resources tab as one LazyColumn: a storage info card, then a titled disk list and a
 * titled IP list, each preceded by a placeholder when its uiState list is empty. Both lists are
 * read from uiState on every recomposition; the screen's own state is only ipToDelete, the address
 * awaiting confirmation. The copy button writes an address to the clipboard and shows a toast. The
 * delete button only sets ipToDelete, which opens the AlertDialog composed after the list; only
 * that dialog's confirm button calls onDeleteIp, after clearing ipToDelete so the dialog closes.
 */
package com.example.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.components.EmptyPlaceholder
import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudRed
import com.example.ui.viewmodel.UpCloudUiState

/**
 * Resources tab: the active account's storage disks and IP addresses. An IP is deleted only after
 * the confirmation dialog.
 */
@Composable
fun ResourcesScreen(uiState: UpCloudUiState, onDeleteIp: (String) -> Unit) {
    val singletons = ComposableSingletonsResourcesScreen
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Null means no dialog is open; any non-null address both opens the dialog and names the IP it
    // will delete.
    var ipToDelete by remember { mutableStateOf<String?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item(content = singletons.storageInfoCard)
        // The count is the list size at this composition, so three disks read "Storage Disk (3)"
        // and an empty list reads "(0)" above the placeholder.
        item { SectionTitle("Storage Disk (${uiState.storages.size})") }
        if (uiState.storages.isEmpty()) {
            item(content = singletons.emptyStoragePlaceholder)
        }
        // Keys are disk uuids, so each card keeps its item state when the list reorders;
        // LazyColumn requires unique keys and throws on duplicates.
        items(uiState.storages, key = { it.uuid }) { st ->
            // Called through the class, not as a lambda: the Compose compiler gives its interface no
            // generic invoke bridge.
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) { StorageListItemContent(st)(this) }
        }
        item { SectionTitle("Alamat IP (${uiState.ipAddresses.size})") }
        if (uiState.ipAddresses.isEmpty()) {
            item {
                EmptyPlaceholder(
                    icon = AppIcons.Public,
                    title = "Belum Ada Alamat IP",
                    description = "Alamat IP publik muncul di sini setelah VPS dibuat atau IP ditambahkan dari detail server."
                )
            }
        }
        // Keyed by address, so the same uniqueness rule applies to the IP list.
        items(uiState.ipAddresses, key = { it.address }) { ip ->
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                Row(
                    modifier = Modifier.padding(start = 14.dp, top = 6.dp, bottom = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(imageVector = AppIcons.Public, contentDescription = null, modifier = Modifier.size(18.dp), tint = UpCloudCyan)
                    Spacer(Modifier.width(10.dp))
                    // weight(1f) gives the text column all width left after the icon and the two
                    // buttons, keeping the buttons at the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = ip.address,
                            style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace, fontWeight = FontWeight.Bold)
                        )
                        // For example "IPv4 • public • server <uuid>"; absent fields are left out.
                        Text(
                            text = listOfNotNull(ip.family, ip.access, ip.server?.let { "server $it" }).joinToString(" • "),
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // The click lambda captures this row's ip, so each button copies its own row's
                    // address.
                    IconButton(
                        onClick = {
                            clipboard.setText(AnnotatedString(ip.address))
                            Toast.makeText(context, "IP ${ip.address} disalin", Toast.LENGTH_SHORT).show()
                        },
                        content = singletons.copyIpIcon
                    )
                    // Only records the address; nothing is deleted until the dialog below is
                    // confirmed.
                    IconButton(onClick = { ipToDelete = ip.address }, content = singletons.deleteIpIcon)
                }
            }
        }
    }

    // Composed after the LazyColumn rather than inside an item, so the dialog appears whenever
    // ipToDelete is set, whatever the scroll position; address is the non-null value captured by
    // let.
    ipToDelete?.let { address ->
        AlertDialog(
            onDismissRequest = { ipToDelete = null },
            icon = singletons.deleteIpDialogIcon,
            title = { Text("Hapus Alamat IP?") },
            text = { Text("IP $address akan dilepas dari akun UpCloud Anda. Tindakan ini tidak dapat dibatalkan.") },
            confirmButton = {
                Button(
                    onClick = {
                        ipToDelete = null
                        onDeleteIp(address)
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = UpCloudRed),
                    content = singletons.confirmDeleteIpText
                )
            },
            dismissButton = { TextButton(onClick = { ipToDelete = null }, content = singletons.cancelText) }
        )
    }
}

/**
 * Bold titleMedium heading used by both section headers.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text = text, style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold))
}
