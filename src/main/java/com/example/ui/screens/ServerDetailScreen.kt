/*
 * Builds the server detail screen from uiState.selectedServerDetail, showing a spinner until it is
 * non-null and then one scrolling column of sections, each wrapped in a DetailSection card. Every
 * change to the server is forwarded through the callbacks with its uuid, so results show only
 * after uiState changes and the screen recomposes. Sections keep only local remembered state: text
 * fields, open dialogs, and for SSH the run output, a running flag and a process controller. The
 * saved password whose serverUuid matches is looked up once and shared by the password and SSH
 * sections, and the SSH run is a coroutine in the composition's scope.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Terminal
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.File
import kotlinx.coroutines.launch

import com.example.data.model.FirewallRuleDefinition
import com.example.data.model.FirewallRuleItem
import com.example.data.model.MasterData
import com.example.data.model.RemoteAccessDetails
import com.example.data.model.ServerDetail
import com.example.data.model.VPSPasswordEntity
import com.example.ui.theme.AppIcons
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkOnSurface
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudGreen
import com.example.ui.theme.UpCloudRed
import com.example.ui.theme.UpCloudYellow
import com.example.ui.viewmodel.UpCloudUiState
import com.example.util.SshCommandRunner
import com.example.util.SshProcessController

// Presets of MasterData offered by the firewall section, in its order.
private val FIREWALL_PRESETS: List<Pair<String, () -> List<FirewallRuleDefinition>>> = listOf(
    "Default" to MasterData::getPresetDefault,
    "Web Server" to MasterData::getPresetWebServer,
    "SSH Saja" to MasterData::getPresetSshOnly,
    "Web + Database" to MasterData::getPresetWebDb,
    "Trial (IPv4 + IPv6)" to MasterData::getPresetTrial
)

/**
 * Detail of uiState.selectedServerDetail. Every change goes through the callbacks; the screen keeps
 * only its input fields, its dialogs and the SSH output.
 */
@Composable
fun ServerDetailScreen(
    uiState: UpCloudUiState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onStart: (String) -> Unit,
    onStop: (String, Boolean) -> Unit,
    onRestart: (String, Boolean) -> Unit,
    onUpdatePlan: (String, String) -> Unit,
    onDelete: (String) -> Unit,
    onFetchConsole: (String) -> Unit,
    onVncToggle: (String, Boolean, String?) -> Unit,
    onAssignIp: (String, String) -> Unit,
    onDeleteIp: (String, String?) -> Unit,
    onApplyFirewallRules: (String, List<FirewallRuleDefinition>) -> Unit,
    onRemoveFirewallRule: (String, Int) -> Unit,
    onLoadStats: (String, String) -> Unit,
    onRenameServer: (String, String) -> Unit,
    onUpdatePassword: (String, String, String) -> Unit
) {
    // Null while the detail is loading; the header row still renders so back and refresh work
    // meanwhile.
    val detail = uiState.selectedServerDetail
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali")
            }
            // Falls back to a generic title while detail is null or has no hostname.
            Text(
                text = detail?.hostname ?: "Detail Server",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Refresh only calls back; new data arrives through uiState.
            IconButton(onClick = onRefresh) {
                Icon(Icons.Default.Refresh, contentDescription = "Refresh", tint = UpCloudCyan)
            }
        }
        if (detail == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = UpCloudCyan)
            }
        } else {
            // First saved entry for this server, or null when none; PasswordSection and SshSection
            // both handle null.
            val saved = uiState.savedPasswords.firstOrNull { it.serverUuid == detail.uuid }
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Sections render in this order inside one scroll; detail is non-null in this
                // branch, so each section reads it directly.
                OverviewSection(detail)
                PowerSection(detail, onStart, onStop, onRestart, onUpdatePlan, onRenameServer, onDelete)
                ConsoleSection(detail, uiState.selectedServerConsole, onFetchConsole, onVncToggle)
                IpSection(detail, onAssignIp, onDeleteIp)
                // Firewall rules and stats are separate uiState fields, so these two sections get
                // the uuid rather than the whole detail.
                FirewallSection(detail.uuid, uiState.selectedServerFirewallRules, onApplyFirewallRules, onRemoveFirewallRule)
                StatsSection(detail.uuid, uiState.selectedServerStats, onLoadStats)
                PasswordSection(detail, saved, onUpdatePassword)
                SshSection(detail, saved)
            }
        }
    }
}

/**
 * Card with an icon-and-title header, then the caller's content, with 8.dp between children; every
 * section below is built on it.
 */
@Composable
private fun DetailSection(title: String, icon: ImageVector, content: @Composable ColumnScope.() -> Unit) {
    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icon, contentDescription = null, tint = UpCloudCyan, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(8.dp))
                Text(title, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            }
            // content runs inside the Column, so its children stack under the header and can use
            // ColumnScope modifiers such as weight.
            content()
        }
    }
}

/**
 * Label at the start, value at the end through SpaceBetween; the default Color.Unspecified leaves
 * the value's color to the text style.
 */
@Composable
private fun InfoRow(label: String, value: String, valueColor: Color = Color.Unspecified) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, color = valueColor)
    }
}

@Composable
private fun OverviewSection(detail: ServerDetail) {
    DetailSection("Ringkasan Server", AppIcons.Dns) {
        // "started" is green and "stopped" red; any other value, including null or a transitional
        // state, is yellow.
        val stateColor = when (detail.state) {
            "started" -> UpCloudGreen
            "stopped" -> UpCloudRed
            else -> UpCloudYellow
        }
        // Every missing field shows "-".
        InfoRow("Status", detail.state ?: "-", stateColor)
        InfoRow("Hostname", detail.hostname ?: "-")
        InfoRow("Judul", detail.title ?: "-")
        InfoRow("Zona", detail.zone ?: "-")
        InfoRow("Plan", detail.plan ?: "-")
        // Only the number falls back, so a missing core count reads "- Core".
        InfoRow("vCPU", "${detail.coreNumber ?: "-"} Core")
        InfoRow("Memori", "${detail.memoryAmount ?: "-"} MB")
        // One row per disk; a null storageDevices or inner list yields no rows. The name prefers
        // title, then storage, then "-", so a disk with no title, storage "x", size 25 and no tier
        // reads "x • 25 GB " with a trailing space.
        detail.storageDevices?.storageDevice.orEmpty().forEach { disk ->
            InfoRow("Storage", "${disk.title ?: disk.storage ?: "-"} • ${disk.size ?: "-"} GB ${disk.tier.orEmpty()}")
        }
    }
}

@Composable
private fun PowerSection(
    detail: ServerDetail,
    onStart: (String) -> Unit,
    onStop: (String, Boolean) -> Unit,
    onRestart: (String, Boolean) -> Unit,
    onUpdatePlan: (String, String) -> Unit,
    onRenameServer: (String, String) -> Unit,
    onDelete: (String) -> Unit
) {
    val uuid = detail.uuid
    // "Stop" or "Restart" while its soft/hard confirmation is open.
    var powerAction by remember { mutableStateOf<String?>(null) }
    var showPlans by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }
    // Keyed on detail.hostname, so when a refresh brings a different hostname the field resets to
    // it and any unsaved edit is lost.
    var hostname by remember(detail.hostname) { mutableStateOf(detail.hostname.orEmpty()) }
    // Set only when saving a blank name and cleared by any edit.
    var hostnameError by remember { mutableStateOf(false) }

    DetailSection("Daya & Konfigurasi", AppIcons.RestartAlt) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabled only when state is exactly "started"; stopped, null or transitional states
            // all leave Start enabled.
            Button(
                onClick = { onStart(uuid) },
                enabled = detail.state != "started",
                colors = ButtonDefaults.buttonColors(containerColor = UpCloudGreen)
            ) { Text("Start") }
            // Stop and Restart never call back directly; they open the soft/hard dialog below.
            OutlinedButton(onClick = { powerAction = "Stop" }) { Text("Stop") }
            OutlinedButton(onClick = { powerAction = "Restart" }) { Text("Restart") }
        }
        OutlinedButton(onClick = { showPlans = true }, modifier = Modifier.fillMaxWidth()) { Text("Ubah Plan") }
        OutlinedTextField(
            value = hostname,
            onValueChange = { hostname = it; hostnameError = false },
            label = { Text("Hostname") },
            singleLine = true,
            isError = hostnameError,
            supportingText = if (hostnameError) { { Text("Hostname tidak boleh kosong") } } else null,
            modifier = Modifier.fillMaxWidth().testTag("rename_hostname_input")
        )
        // Blank or whitespace-only names set the error instead of calling back; otherwise the
        // trimmed name is sent, so "  web1 " becomes "web1".
        OutlinedButton(
            onClick = { if (hostname.isBlank()) hostnameError = true else onRenameServer(uuid, hostname.trim()) },
            modifier = Modifier.fillMaxWidth()
        ) { Text("Simpan Hostname") }
        Button(
            onClick = { confirmDelete = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = UpCloudRed, contentColor = Color.White)
        ) { Text("Hapus Server") }
    }

    // One dialog serves both actions: run is onStop for "Stop" and onRestart otherwise, and each
    // button clears powerAction before calling run with false for soft or true for hard.
    powerAction?.let { action ->
        val run = if (action == "Stop") onStop else onRestart
        AlertDialog(
            onDismissRequest = { powerAction = null },
            title = { Text("$action Server?") },
            text = { Text("Soft: sistem operasi dimatikan dengan normal. Hard: server dihentikan paksa seperti mencabut daya.") },
            confirmButton = {
                Row {
                    TextButton(onClick = { powerAction = null; run(uuid, false) }) { Text("Soft $action") }
                    TextButton(onClick = { powerAction = null; run(uuid, true) }) { Text("Hard $action", color = UpCloudRed) }
                }
            },
            dismissButton = { TextButton(onClick = { powerAction = null }) { Text("Batal") } }
        )
    }

    if (showPlans) {
        // Choosing a plan both closes the dialog and calls onUpdatePlan, so the confirm slot is
        // left empty.
        AlertDialog(
            onDismissRequest = { showPlans = false },
            title = { Text("Pilih Plan Baru") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Each option's button is disabled when its planId equals the server's current
                    // plan, so only a different plan can be sent.
                    MasterData.PLAN_OPTIONS.forEach { plan ->
                        TextButton(
                            onClick = { showPlans = false; onUpdatePlan(uuid, plan.planId) },
                            enabled = plan.planId != detail.plan,
                            modifier = Modifier.fillMaxWidth()
                        ) { Text(plan.name) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showPlans = false }) { Text("Batal") } }
        )
    }

    // Deletion happens only from this dialog; its text names the hostname, or the uuid when the
    // hostname is null.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            icon = { Icon(AppIcons.Delete, contentDescription = null, tint = UpCloudRed) },
            title = { Text("Hapus Server?") },
            text = { Text("Server ${detail.hostname ?: uuid} beserta storage-nya akan dihapus permanen.") },
            confirmButton = {
                Button(
                    onClick = { confirmDelete = false; onDelete(uuid) },
                    colors = ButtonDefaults.buttonColors(containerColor = UpCloudRed, contentColor = Color.White)
                ) { Text("Ya, Hapus Server") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("Batal") } }
        )
    }
}

@Composable
private fun ConsoleSection(
    detail: ServerDetail,
    console: RemoteAccessDetails?,
    onFetchConsole: (String) -> Unit,
    onVncToggle: (String, Boolean, String?) -> Unit
) {
    // Typed VNC password; it is read only when the toggle button is pressed.
    var vncPassword by remember { mutableStateOf("") }
    DetailSection("Konsol VNC", AppIcons.DesktopWindows) {
        // The VNC state comes from detail, so it flips only after uiState brings a new detail.
        InfoRow("VNC", if (detail.isVncEnabled) "Aktif" else "Nonaktif", if (detail.isVncEnabled) UpCloudGreen else UpCloudRed)
        // Shown only once uiState.selectedServerConsole is filled, for example after "Muat Detail
        // Konsol"; a missing type shows "vnc".
        console?.let {
            InfoRow("Tipe", it.type ?: "vnc")
            InfoRow("Host", it.host ?: "-")
            InfoRow("Port", it.port ?: "-")
            InfoRow("Password", it.password ?: "-")
        }
        OutlinedButton(onClick = { onFetchConsole(detail.uuid) }, modifier = Modifier.fillMaxWidth()) { Text("Muat Detail Konsol") }
        OutlinedTextField(
            value = vncPassword,
            onValueChange = { vncPassword = it },
            label = { Text("Password VNC") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("vnc_password_input")
        )
        // Requests the opposite of the current state; a blank field is sent as null, so "  "
        // passes null rather than spaces.
        Button(
            onClick = { onVncToggle(detail.uuid, !detail.isVncEnabled, vncPassword.ifBlank { null }) },
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (detail.isVncEnabled) "Nonaktifkan VNC" else "Aktifkan VNC") }
    }
}

@Composable
private fun IpSection(detail: ServerDetail, onAssignIp: (String, String) -> Unit, onDeleteIp: (String, String?) -> Unit) {
    val clipboard = LocalClipboardManager.current
    DetailSection("Alamat IP", AppIcons.Public) {
        // One row per address in detail; a null address becomes an empty string, which is what
        // both the copy and delete buttons then use.
        detail.ipAddresses?.ipAddress.orEmpty().forEach { ip ->
            val address = ip.address.orEmpty()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(address, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace))
                    Text(
                        "${ip.family ?: "-"} • ${ip.access ?: "-"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                IconButton(onClick = { clipboard.setText(AnnotatedString(address)) }) {
                    Icon(AppIcons.ContentCopy, contentDescription = "Salin IP", tint = UpCloudCyan)
                }
                // Calls onDeleteIp at once with the address and this server's uuid, with no
                // confirmation in this section; the test tag embeds the address.
                IconButton(onClick = { onDeleteIp(address, detail.uuid) }, modifier = Modifier.testTag("delete_ip_$address")) {
                    Icon(AppIcons.Delete, contentDescription = "Hapus IP", tint = UpCloudRed)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The two buttons differ only in the family string passed, "IPv4" or "IPv6".
            OutlinedButton(onClick = { onAssignIp(detail.uuid, "IPv4") }) { Text("Tambah IPv4") }
            OutlinedButton(onClick = { onAssignIp(detail.uuid, "IPv6") }) { Text("Tambah IPv6") }
        }
    }
}

@Composable
private fun FirewallSection(
    uuid: String,
    rules: List<FirewallRuleItem>,
    onApplyFirewallRules: (String, List<FirewallRuleDefinition>) -> Unit,
    onRemoveFirewallRule: (String, Int) -> Unit
) {
    DetailSection("Firewall", AppIcons.Security) {
        // The placeholder shows only with no rules; the preset buttons below always render.
        if (rules.isEmpty()) {
            Text("Belum ada aturan firewall.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // FirewallRuleContent gets the rule and a callback that turns a position into
        // onRemoveFirewallRule(uuid, position); its Content is then called with it as receiver.
        rules.forEach { rule ->
            with(FirewallRuleContent(rule) { position -> onRemoveFirewallRule(uuid, position) }) { Content() }
        }
        Text("Terapkan preset:", style = MaterialTheme.typography.labelMedium)
        // chunked(2) lays the five presets out two per row, giving rows of 2, 2 and 1; weight(1f)
        // splits each row evenly, so the lone last button spans its whole row.
        FIREWALL_PRESETS.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { (name, preset) ->
                    OutlinedButton(onClick = { onApplyFirewallRules(uuid, preset()) }, modifier = Modifier.weight(1f)) {
                        Text(name, fontSize = 12.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}

@Composable
private fun StatsSection(uuid: String, stats: String?, onLoadStats: (String, String) -> Unit) {
    DetailSection("Statistik", AppIcons.Memory) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each button sends its lowercase type key, such as "disk", while showing the
            // capitalized label.
            listOf("cpu" to "CPU", "disk" to "Disk", "network" to "Network").forEach { (type, label) ->
                OutlinedButton(onClick = { onLoadStats(uuid, type) }) { Text(label) }
            }
        }
        when {
            // Null means no statistic has been requested yet.
            stats == null -> Text("Pilih statistik yang ingin dimuat.", style = MaterialTheme.typography.bodySmall)
            // A result starting with "Error:" is shown as error text; any other string is shown
            // monospace in a box capped at 240.dp that scrolls on its own.
            stats.startsWith("Error:") -> Text(stats, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            else -> Text(
                stats,
                modifier = Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState()),
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace, fontSize = 11.sp)
            )
        }
    }
}

@Composable
private fun PasswordSection(detail: ServerDetail, saved: VPSPasswordEntity?, onUpdatePassword: (String, String, String) -> Unit) {
    val clipboard = LocalClipboardManager.current
    // Masking flag; starts hidden each time this section enters composition.
    var showPassword by remember { mutableStateOf(false) }
    var newPassword by remember { mutableStateOf("") }
    DetailSection("Password Root", AppIcons.Key) {
        // A saved entry whose password is blank counts as no password.
        if (saved == null || saved.password.isBlank()) {
            Text("Belum ada password tersimpan untuk server ini.", style = MaterialTheme.typography.bodySmall)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A fixed run of dots is shown, so the mask does not reveal the password's length.
                Text(
                    if (showPassword) saved.password else "••••••••",
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace)
                )
                IconButton(onClick = { showPassword = !showPassword }) {
                    Icon(
                        if (showPassword) AppIcons.VisibilityOff else AppIcons.Visibility,
                        contentDescription = if (showPassword) "Sembunyikan Password" else "Tampilkan Password"
                    )
                }
                IconButton(onClick = { clipboard.setText(AnnotatedString(saved.password)) }) {
                    Icon(AppIcons.ContentCopy, contentDescription = "Salin Password", tint = UpCloudCyan)
                }
            }
        }
        OutlinedTextField(
            value = newPassword,
            onValueChange = { newPassword = it },
            label = { Text("Password root baru") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().testTag("new_root_password_input")
        )
        // Disabled until the field has non-blank text; the click sends uuid, hostname (empty when
        // null) and the new password, then clears the field.
        Button(
            onClick = { onUpdatePassword(detail.uuid, detail.hostname.orEmpty(), newPassword); newPassword = "" },
            enabled = newPassword.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Simpan Password") }
    }
}

@Composable
private fun SshSection(detail: ServerDetail, saved: VPSPasswordEntity?) {
    val clipboard = LocalClipboardManager.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One controller per composition of this section; it is handed to executeScript and then used
    // by the input, Enter, Ctrl+C and Force Stop controls during a run.
    val controller = remember { SshProcessController() }
    // A snapshot list, so each line appended by the runner's callback recomposes the output box.
    val output = remember { mutableStateListOf<String>() }
    var user by remember { mutableStateOf("root") }
    var port by remember { mutableStateOf("22") }
    var script by remember { mutableStateOf("") }
    var input by remember { mutableStateOf("") }
    var running by remember { mutableStateOf(false) }
    // The first address that is both public and IPv4 becomes the SSH host; IPv6 and non-public
    // addresses are not used.
    val host = detail.ipAddresses?.ipAddress.orEmpty()
        .firstOrNull { it.access == "public" && it.family == "IPv4" }?.address

    DetailSection("Terminal SSH", Icons.Default.Terminal) {
        if (host == null) {
            Text("Server belum memiliki IPv4 publik.", style = MaterialTheme.typography.bodySmall)
            // return@DetailSection ends only the content lambda, so the card still shows its
            // header and this message.
            return@DetailSection
        }
        // The port field holds only digits but may be empty or too large for Int; both fall back
        // to 22, so "" gives 22 and "2222" gives 2222.
        val sshPort = port.toIntOrNull() ?: 22
        // Recomputed on each recomposition, so the copyable command follows the user and port
        // fields as they change.
        val cliCommand = SshCommandRunner.formatSshCliCommand(user, host, sshPort)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                cliCommand,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
            )
            IconButton(onClick = { clipboard.setText(AnnotatedString(cliCommand)) }) {
                Icon(AppIcons.ContentCopy, contentDescription = "Salin Perintah SSH", tint = UpCloudCyan)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = user,
                onValueChange = { user = it },
                label = { Text("User") },
                singleLine = true,
                modifier = Modifier.weight(1f).testTag("ssh_user_input")
            )
            OutlinedTextField(
                value = port,
                onValueChange = { port = it.filter(Char::isDigit) },
                label = { Text("Port") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.weight(0.6f).testTag("ssh_port_input")
            )
        }
        OutlinedTextField(
            value = script,
            onValueChange = { script = it },
            label = { Text("Perintah, script atau URL installer") },
            minLines = 3,
            modifier = Modifier.fillMaxWidth().testTag("ssh_script_input")
        )
        // Output is cleared and running set before the launch, so the button stays disabled for
        // the whole run.
        Button(
            onClick = {
                output.clear()
                running = true
                scope.launch {
                    // Uses the saved password, empty when there is none, and the saved private key
                    // when present; the known_hosts file sits in the app's files directory. Each
                    // output line is appended through the trailing callback, and running is reset
                    // once executeScript returns.
                    SshCommandRunner.executeScript(
                        host = host,
                        port = sshPort,
                        user = user.trim(),
                        password = saved?.password.orEmpty(),
                        privateKey = saved?.sshPrivateKey,
                        script = script,
                        knownHostsFile = File(context.filesDir, "known_hosts"),
                        processController = controller
                    ) { line -> output.add(line) }
                    running = false
                }
            },
            enabled = !running && script.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) { Text(if (running) "Sedang Berjalan..." else "Jalankan") }
        // The output box appears with the first line and stays until the next run clears it.
        if (output.isNotEmpty()) {
            Surface(color = DarkBackground, shape = RoundedCornerShape(8.dp)) {
                // Capped at 280.dp with its own scroll state, separate from the screen's scroll.
                Column(modifier = Modifier.fillMaxWidth().heightIn(max = 280.dp).verticalScroll(rememberScrollState()).padding(8.dp)) {
                    output.forEach { line ->
                        Text(line, color = DarkOnSurface, style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace, fontSize = 11.sp))
                    }
                }
            }
        }
        // Input and control buttons are shown only while running is true.
        if (running) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = input,
                    onValueChange = { input = it },
                    label = { Text("Input") },
                    singleLine = true,
                    modifier = Modifier.weight(1f).testTag("ssh_input_field")
                )
                // Sends the field's text through the controller and clears the field; Enter is a
                // separate button.
                TextButton(onClick = { controller.sendInput(input); input = "" }) { Text("Kirim") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { controller.sendEnter() }) { Text("Enter") }
                // Ctrl+C and Force Stop both go through the controller; running is still reset
                // only when executeScript returns.
                OutlinedButton(onClick = { controller.sendInterrupt() }) { Text("Ctrl+C") }
                Button(
                    onClick = { controller.forceStop() },
                    colors = ButtonDefaults.buttonColors(containerColor = UpCloudRed, contentColor = Color.White)
                ) { Text("Force Stop") }
            }
        }
    }
}
