/*
 * Renders the VPS tab as one lazy list built only from UpCloudUiState, and hands every user action
 * back to the caller through callbacks. Without an active account, the list holds a single
 * placeholder item with a button that calls onEditTokens, and the deploy button is hidden. With an
 * account, the list shows a header with the server count and a storage cleanup button. After the
 * header comes a spinner, an empty placeholder or one ServerCard per server. ServerCard passes the
 * server's uuid to the start, stop, restart and open callbacks, so the screen never changes state
 * itself.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.data.model.ServerSummary
import com.example.ui.components.EmptyPlaceholder
import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudGreen
import com.example.ui.theme.UpCloudRed
import com.example.ui.theme.UpCloudYellow
import com.example.ui.viewmodel.UpCloudUiState

/**
 * VPS tab: the active account's servers with quick power buttons. Without an active account it
 * only offers the way to the accounts tab.
 */
@Composable
fun ServerListScreen(
    uiState: UpCloudUiState,
    onNavigateToDetail: (String) -> Unit,
    onNavigateToCreate: () -> Unit,
    onQuickStart: (String) -> Unit,
    onQuickStop: (String) -> Unit,
    onQuickRestart: (String) -> Unit,
    onEditTokens: () -> Unit,
    onClearOrphanStorages: () -> Unit
) {
    // The contents of the cleanup button, the deploy button and each card's icon buttons come from
    // ComposableSingletonsServerListScreen rather than being written inline here.
    val singletons = ComposableSingletonsServerListScreen
    // This is computed once per composition and used twice: to choose what the list holds and to
    // decide whether the floating deploy button appears.
    val hasAccount = uiState.activeAccount != null
    Box(modifier = Modifier.fillMaxSize()) {
        // The 88.dp bottom padding lets the last card scroll above the floating deploy button,
        // which sits bottom-end with 16.dp padding. Without it, the button would cover that card's
        // action row.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Without an active account, this item is the whole list. Servers, loading state and
            // the header are ignored even if uiState carries them.
            if (!hasAccount) {
                item {
                    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        EmptyPlaceholder(
                            icon = AppIcons.ManageAccounts,
                            title = "Belum Ada Akun UpCloud",
                            description = "Tambahkan akun dengan token API UpCloud untuk mulai mengelola VPS Anda."
                        )
                        Button(
                            onClick = onEditTokens,
                            colors = ButtonDefaults.buttonColors(containerColor = UpCloudCyan, contentColor = Color.Black)
                        ) {
                            Text("Tambah Akun & Token", fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // Returning from the LazyColumn builder stops adding items, so the header and the
                // server branches below are skipped for the no-account case.
                return@LazyColumn
            }
            // The count comes straight from uiState.servers.size, so an empty or still-loading
            // list reads "Server Anda (0)".
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Server Anda (${uiState.servers.size})",
                        style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
                    )
                    // onClearOrphanStorages takes no argument; the caller decides which storages
                    // it removes.
                    OutlinedButton(
                        onClick = onClearOrphanStorages,
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                        content = singletons.cleanStoragesButtonContent
                    )
                }
            }
            when {
                // The spinner appears only while loading with nothing to show. A reload with
                // servers already present keeps the existing cards on screen.
                uiState.isLoading && uiState.servers.isEmpty() -> item {
                    Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = UpCloudCyan)
                    }
                }
                // This branch is reached only when the list is empty and isLoading is false. A
                // non-empty list falls to the items branch, which keys each card by uuid so a card
                // keeps its identity when the list is reordered.
                uiState.servers.isEmpty() -> item {
                    EmptyPlaceholder(
                        icon = AppIcons.Dns,
                        title = "Belum Ada VPS",
                        description = "Tekan Deploy VPS untuk membuat server pertama di akun ini."
                    )
                }
                else -> items(uiState.servers, key = { it.uuid }) { server ->
                    ServerCard(server, onNavigateToDetail, onQuickStart, onQuickStop, onQuickRestart)
                }
            }
        }
        // Deploy is offered only with an active account, matching the early return in the list.
        // The button is drawn over the list inside the same Box.
        if (hasAccount) {
            FloatingActionButton(
                onClick = onNavigateToCreate,
                modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp),
                containerColor = UpCloudCyan,
                contentColor = Color.Black,
                content = singletons.deployVpsButtonContent
            )
        }
    }
}

/**
 * Draws one server row. Every callback receives server.uuid, never the displayed name, so actions
 * still work when hostname and title are both null.
 */
@Composable
private fun ServerCard(
    server: ServerSummary,
    onOpen: (String) -> Unit,
    onStart: (String) -> Unit,
    onStop: (String) -> Unit,
    onRestart: (String) -> Unit
) {
    // The same shared button contents are used by every card.
    val singletons = ComposableSingletonsServerListScreen
    // A null state is shown as "unknown". It matches neither branch below, so it gets the yellow
    // colour.
    val state = server.state ?: "unknown"
    // Started is green, stopped is red, anything in between (maintenance, error) is yellow.
    val stateColor = when (state) {
        "started" -> UpCloudGreen
        "stopped" -> UpCloudRed
        else -> UpCloudYellow
    }
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        // The end padding is smaller than the start padding so that the icon buttons, which carry
        // their own touch padding, line up near the card edge.
        Column(modifier = Modifier.padding(start = 14.dp, top = 14.dp, end = 6.dp, bottom = 4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(imageVector = AppIcons.Dns, contentDescription = null, modifier = Modifier.size(18.dp), tint = UpCloudCyan)
                Spacer(Modifier.width(8.dp))
                // The title falls back from hostname to title to uuid. One line with ellipsis
                // stops a long name, which has weight(1f), from pushing the state badge off the
                // row.
                Text(
                    text = server.hostname ?: server.title ?: server.uuid,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The badge background is the state colour at 15% alpha, with the text in full
                // colour, e.g. "STOPPED" in red on a faint red box.
                Surface(
                    modifier = Modifier.padding(end = 8.dp),
                    shape = RoundedCornerShape(6.dp),
                    color = stateColor.copy(alpha = 0.15f)
                ) {
                    // Kotlin's uppercase() does not depend on the device locale, so "started"
                    // always reads "STARTED".
                    Text(
                        text = state.uppercase(),
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        color = stateColor,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Bold)
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            // A missing zone or plan becomes "-", e.g. zone "fi-hel1" with no plan reads "fi-hel1
            // • -".
            Text(
                text = "${server.zone ?: "-"} • ${server.plan ?: "-"}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The power buttons call their callbacks at once, with no confirmation step in this
            // card.
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { onStart(server.uuid) }, content = singletons.startIcon)
                IconButton(onClick = { onStop(server.uuid) }, content = singletons.stopIcon)
                IconButton(onClick = { onRestart(server.uuid) }, content = singletons.restartIcon)
                // The weighted spacer takes the leftover width, pushing the manage link to the
                // row's end.
                Spacer(Modifier.weight(1f))
                TextButton(onClick = { onOpen(server.uuid) }, content = singletons.manageVpsLinkContent)
            }
        }
    }
}
