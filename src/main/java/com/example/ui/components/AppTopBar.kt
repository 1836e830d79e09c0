package com.example.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.AccountInfo
import com.example.data.model.UpCloudAccountEntity
import com.example.ui.theme.AppIcons
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudGreen
import java.util.Locale

/**
 * Tab bar header: the title (three quick taps or a long press open the admin PIN dialog), the
 * active account with its credits, and the refresh, accounts, donation and update actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    activeAccount: UpCloudAccountEntity?,
    accountInfo: AccountInfo?,
    isRefreshing: Boolean,
    onRefresh: () -> Unit,
    onNavigateToAccounts: () -> Unit,
    onNavigateToDonation: () -> Unit,
    hasUnreadUpdate: Boolean,
    onNavigateToUpdate: () -> Unit,
    onNavigateToAdminPanel: () -> Unit
) {
    val lastTitleClickTime = remember { mutableLongStateOf(0L) }
    val titleClickCount = remember { mutableIntStateOf(0) }
    val adminTrigger = rememberUpdatedState(onNavigateToAdminPanel)

    TopAppBar(
        title = {
            Column {
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.testTag("app_title").pointerInput(Unit) {
                        detectTitleTaps({ adminTrigger.value() }, lastTitleClickTime, titleClickCount)
                    }
                )
                if (activeAccount != null) {
                    val credits = accountInfo?.credits?.let { String.format(Locale.US, "%.2f %s", it, accountInfo.currency ?: "") }
                    Text(
                        text = if (credits != null) "${activeAccount.name} • Saldo: ${credits.trim()}" else activeAccount.name,
                        style = MaterialTheme.typography.labelSmall,
                        color = UpCloudGreen
                    )
                }
            }
        },
        actions = {
            IconButton(onClick = onRefresh, enabled = !isRefreshing) {
                if (isRefreshing) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp, color = UpCloudCyan)
                } else {
                    Icon(Icons.Default.Refresh, contentDescription = "Segarkan")
                }
            }
            IconButton(onClick = onNavigateToAccounts) {
                Icon(AppIcons.ManageAccounts, contentDescription = "Akun")
            }
            IconButton(onClick = onNavigateToDonation) {
                Icon(AppIcons.VolunteerActivism, contentDescription = "Donasi")
            }
            IconButton(onClick = onNavigateToUpdate) {
                BadgedBox(badge = { if (hasUnreadUpdate) Badge(modifier = Modifier.testTag("update_badge")) }) {
                    Icon(Icons.Default.Notifications, contentDescription = "Pembaruan")
                }
            }
        }
    )
}
