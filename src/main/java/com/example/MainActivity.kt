/*
 * Hosts the app's Compose UI behind a Firebase sign-in gate. The activity registers notification
 * channels and sets the content, App builds a dark or light colour scheme, and AppRootContent
 * picks between the auth screen and the main content from a currentUser state. That state is fed
 * by an auth listener, a silent auto sign-in attempt and the sign-in and sign-out callbacks.
 * MainAppContent keeps navigation in local state (a tab index plus an optional full-screen
 * SubScreen), renders everything from one view model's uiState, and forwards every user action
 * back to that view model. Snackbars and dialogs overlay the content.
 */
package com.example

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.credentials.CredentialManager
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.remote.HumanReadableError
import com.example.ui.auth.AuthManager
import com.example.ui.auth.AuthScreen
import com.example.ui.components.AdminSecretAuthDialog
import com.example.ui.components.AppTopBar
import com.example.ui.components.AppUpdateDialog
import com.example.ui.components.OperationProgressDialog
import com.example.ui.screens.AccountsScreen
import com.example.ui.screens.AdminControlScreen
import com.example.ui.screens.CreateVpsScreen
import com.example.ui.screens.DonationScreen
import com.example.ui.screens.ResourcesScreen
import com.example.ui.screens.ServerDetailScreen
import com.example.ui.screens.ServerListScreen
import com.example.ui.theme.DarkBackground
import com.example.ui.theme.DarkOnBackground
import com.example.ui.theme.DarkOnSurface
import com.example.ui.theme.DarkOnSurfaceVariant
import com.example.ui.theme.DarkOutline
import com.example.ui.theme.DarkSurface
import com.example.ui.theme.DarkSurfaceContainer
import com.example.ui.theme.DarkSurfaceVariant
import com.example.ui.theme.LightBackground
import com.example.ui.theme.LightOnBackground
import com.example.ui.theme.LightOnSurface
import com.example.ui.theme.LightOnSurfaceVariant
import com.example.ui.theme.LightOutline
import com.example.ui.theme.LightSurface
import com.example.ui.theme.LightSurfaceVariant
import com.example.ui.theme.UpCloudCyan
import com.example.ui.theme.UpCloudCyanDark
import com.example.ui.theme.UpCloudGreen
import com.example.ui.theme.UpCloudPurple
import com.example.ui.theme.UpCloudRed
import com.example.ui.viewmodel.UpCloudViewModel
import com.example.util.AppUpdateManager
import com.example.util.UpCloudNotificationHelper
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.auth

/**
 * Single activity; all screens are composables switched by state, not separate activities.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, so the Scaffold padding and the NavigationBar's
        // navigationBars insets keep UI out from under them.
        enableEdgeToEdge()
        
        // Ensure notification channels are registered
        UpCloudNotificationHelper.initNotificationChannels(this)
        
        setContent {
            App()
        }
    }
}

/**
 * The app's theme, built from the colours in ui/theme/Color.kt (dark or light with the system),
 * around the auth gate.
 */
@Composable
fun App() {
    // The system theme is read during composition, so switching it at runtime recomposes with the
    // other scheme.
    val colorScheme = if (isSystemInDarkTheme()) {
        darkColorScheme(
            primary = UpCloudCyan, secondary = UpCloudPurple, tertiary = UpCloudGreen, error = UpCloudRed,
            background = DarkBackground, onBackground = DarkOnBackground,
            surface = DarkSurface, onSurface = DarkOnSurface, surfaceContainer = DarkSurfaceContainer,
            surfaceVariant = DarkSurfaceVariant, onSurfaceVariant = DarkOnSurfaceVariant, outline = DarkOutline
        )
    } else {
        // Unlike the dark scheme, surfaceContainer is not set here, so light mode keeps the
        // Material default for it; primary uses the darker cyan.
        lightColorScheme(
            primary = UpCloudCyanDark, secondary = UpCloudPurple, tertiary = UpCloudGreen, error = UpCloudRed,
            background = LightBackground, onBackground = LightOnBackground,
            surface = LightSurface, onSurface = LightOnSurface,
            surfaceVariant = LightSurfaceVariant, onSurfaceVariant = LightOnSurfaceVariant, outline = LightOutline
        )
    }
    // The Surface reads background from the scheme just installed, so it follows the dark or light
    // choice above.
    MaterialTheme(colorScheme = colorScheme) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            AppRootContent()
        }
    }
}

/**
 * Full-screen pages shown in place of the tabs; MainAppContent holds at most one at a time, and
 * null means the tabbed view is showing.
 */
enum class SubScreen {
    CREATE_VPS, SERVER_DETAIL, DONATION, ADMIN_PANEL
}

/**
 * Sign-in gate: shows AuthScreen while no Firebase user is known and MainAppContent once one is,
 * switching whenever currentUser changes.
 */
@Composable
fun AppRootContent() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered so one CredentialManager serves both the auto sign-in and the sign-out call
    // across recompositions.
    val credentialManager = remember { CredentialManager.create(context) }

    // Seeded from the current Firebase user, so a user who is already signed in skips AuthScreen
    // on the first frame.
    var currentUser by remember { mutableStateOf<FirebaseUser?>(Firebase.auth.currentUser) }

    // Request notification permission (POST_NOTIFICATIONS) on API 33+ (Android 13)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // The launcher is registered during composition inside a branch whose condition never
        // changes at runtime, so composition order stays stable; the result is ignored, so a
        // denial changes nothing here.
        val permissionLauncher = rememberLauncherForActivityResult(
            contract = ActivityResultContracts.RequestPermission(),
            onResult = { /* Result is ignored */ }
        )

        // Keyed on Unit, so the check runs once when this enters composition and the prompt
        // appears only if the permission is not yet granted.
        LaunchedEffect(Unit) {
            val isGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (!isGranted) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // Listen for Auth State changes
    DisposableEffect(Unit) {
        // Firebase calls this on every sign-in and sign-out (and once right after registration),
        // so currentUser tracks the real auth state even when the change comes from elsewhere.
        val listener = FirebaseAuth.AuthStateListener { auth ->
            currentUser = auth.currentUser
        }
        Firebase.auth.addAuthStateListener(listener)
        // Removing the listener when AppRootContent leaves composition stops it from writing to
        // state that is gone.
        onDispose {
            Firebase.auth.removeAuthStateListener(listener)
        }
    }

    // Trigger silent auto-sign-in check on launch
    LaunchedEffect(Unit) {
        // Runs once per entry into composition; failures are swallowed, so a failed silent sign-in
        // simply leaves the user on AuthScreen.
        AuthManager.attemptAutoSignIn(
            context = context,
            credentialManager = credentialManager,
            onSignedIn = { currentUser = Firebase.auth.currentUser },
            onError = { /* Silence errors on startup */ },
            scope = scope
        )
    }

    // AuthScreen's callback re-reads Firebase.auth rather than taking a user argument, so the gate
    // relies on Firebase already holding the signed-in user.
    if (currentUser == null) {
        AuthScreen(
            onSignedIn = { currentUser = Firebase.auth.currentUser }
        )
    } else {
        // Signing out sets currentUser to null on completion, which removes MainAppContent and
        // with it all of its remembered navigation state.
        MainAppContent(
            onSignOut = {
                AuthManager.signOut(
                    context = context,
                    credentialManager = credentialManager,
                    onSignedOut = { currentUser = null },
                    scope = scope
                )
            }
        )
    }
}

/**
 * The view model comes from viewModel(), so it is scoped to the nearest ViewModelStoreOwner and
 * outlives recomposition; all screens share this one instance and its uiState.
 */
@Composable
fun MainAppContent(
    onSignOut: () -> Unit,
    viewModel: UpCloudViewModel = viewModel()
) {
    val context = LocalContext.current
    // Read directly, not as state, so it does not trigger recomposition; it is only used for the
    // email passed to the admin dialog.
    val currentUser = Firebase.auth.currentUser
    // Collection pauses while the lifecycle is below STARTED, so uiState updates are not applied
    // in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }

    // Drives the top bar's unread badge; the announcement below supplies the dialog contents.
    val hasUnreadUpdate by AppUpdateManager.hasUnreadUpdate.collectAsStateWithLifecycle()
    val updateAnnouncement by AppUpdateManager.updateAnnouncement.collectAsStateWithLifecycle()
    // Both dialogs are plain booleans that open overlays inside the Scaffold body rather than sub
    // screens.
    var showUpdateDialog by remember { mutableStateOf(false) }
    var showSecretAuthDialog by remember { mutableStateOf(false) }

    // Fetch remote update info automatically on app startup
    LaunchedEffect(Unit) {
        // Runs each time MainAppContent enters composition, which includes every fresh sign-in.
        AppUpdateManager.checkAndNotifyUpdates(context)
    }

    // Current active tab
    var currentTab by remember { mutableIntStateOf(0) }

    // Sub screen view state
    var activeSubScreen by remember { mutableStateOf<SubScreen?>(null) }
    // Held next to activeSubScreen so the detail screen's refresh knows which server to reload; it
    // is cleared whenever the detail screen is left.
    var selectedServerUuid by remember { mutableStateOf<String?>(null) }

    // Snackbar display effect
    LaunchedEffect(uiState.statusMessage, uiState.errorMessage) {
        // A pending status is shown first, then a pending error; both are cleared after.
        uiState.statusMessage?.let {
            // showSnackbar suspends until the snackbar is dismissed, so a pending error waits for
            // the status message to go away.
            snackbarHostState.showSnackbar(message = it)
        }
        uiState.errorMessage?.let {
            // The error text is passed through HumanReadableError.cleanMessage before display;
            // status messages are shown unchanged.
            val cleanError = HumanReadableError.cleanMessage(it)
            snackbarHostState.showSnackbar(message = cleanError)
        }
        // Clearing changes both keys to null, which restarts this effect once; with both null
        // nothing is shown and nothing is cleared, so it does not loop. If a new message arrives
        // while a snackbar is showing, the effect is cancelled and restarted with the new values.
        if (uiState.statusMessage != null || uiState.errorMessage != null) viewModel.clearStatusMessage()
    }

    // Back button press handler
    BackHandler(enabled = activeSubScreen != null) {
        // The two back handlers have mutually exclusive conditions: back from a sub screen returns
        // to the current tab, back on tab 1 or 2 goes to tab 0, and on tab 0 with no sub screen
        // neither is enabled, so back falls through to the system.
        activeSubScreen = null
        selectedServerUuid = null
    }

    // Handlers composed later take priority, but since the conditions never overlap, only one of
    // the two is ever active.
    BackHandler(enabled = activeSubScreen == null && currentTab != 0) {
        currentTab = 0
    }

    Scaffold(
        topBar = {
            if (activeSubScreen == null) {
                // Tabs are 0, 1 and 2, so the else branch only repeats the tab 0 title.
                val title = when (currentTab) {
                    0 -> "UpCloud VPS"
                    1 -> "Cloud Resources"
                    2 -> "Akun & Vault"
                    else -> "UpCloud VPS"
                }
                // Opening the update dialog marks the update as read at the same moment, so the
                // badge clears even if the dialog is dismissed unread.
                AppTopBar(
                    title = title,
                    activeAccount = uiState.activeAccount,
                    accountInfo = uiState.accountInfo,
                    isRefreshing = uiState.isRefreshing,
                    onRefresh = { viewModel.refreshActiveAccountData() },
                    onNavigateToAccounts = { currentTab = 2 },
                    onNavigateToDonation = { activeSubScreen = SubScreen.DONATION },
                    hasUnreadUpdate = hasUnreadUpdate,
                    onNavigateToUpdate = {
                        showUpdateDialog = true
                        AppUpdateManager.markUpdateAsRead(context)
                    },
                    onNavigateToAdminPanel = { showSecretAuthDialog = true }
                )
            }
        },
        bottomBar = {
            if (activeSubScreen == null) {
                // Top and bottom bars are both hidden while a sub screen is showing, so sub
                // screens rely on their own onBack and the back handler to return.
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.surface,
                    tonalElevation = 3.dp,
                    windowInsets = WindowInsets.navigationBars
                ) {
                    // Each tab item carries a test tag, and all three share the same cyan selected
                    // colours.
                    NavigationBarItem(
                        selected = currentTab == 0,
                        onClick = { currentTab = 0 },
                        modifier = Modifier.testTag("tab_vps"),
                        icon = {
                            Icon(
                                imageVector = Icons.Default.Storage,
                                contentDescription = "VPS"
                            )
                        },
                        label = { Text("VPS", fontWeight = FontWeight.SemiBold) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = UpCloudCyan,
                            selectedTextColor = UpCloudCyan,
                            indicatorColor = UpCloudCyan.copy(alpha = 0.15f)
                        )
                    )
                    NavigationBarItem(
                        selected = currentTab == 1,
                        onClick = { currentTab = 1 },
                        modifier = Modifier.testTag("tab_resources"),
                        icon = {
                            Icon(
                                imageVector = Icons.Default.Dns,
                                contentDescription = "Resources"
                            )
                        },
                        label = { Text("Resources", fontWeight = FontWeight.SemiBold) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = UpCloudCyan,
                            selectedTextColor = UpCloudCyan,
                            indicatorColor = UpCloudCyan.copy(alpha = 0.15f)
                        )
                    )
                    NavigationBarItem(
                        selected = currentTab == 2,
                        onClick = { currentTab = 2 },
                        modifier = Modifier.testTag("tab_accounts"),
                        icon = {
                            Icon(
                                imageVector = Icons.Default.AccountBalanceWallet,
                                contentDescription = "Accounts"
                            )
                        },
                        label = { Text("Akun", fontWeight = FontWeight.SemiBold) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = UpCloudCyan,
                            selectedTextColor = UpCloudCyan,
                            indicatorColor = UpCloudCyan.copy(alpha = 0.15f)
                        )
                    )
                }
            }
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState)
        }
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // A non-null sub screen always replaces the tab content; the tab index is kept, so
            // leaving a sub screen returns to the same tab.
            when (val subScreen = activeSubScreen) {
                null -> {
                    when (currentTab) {
                        0 -> {
                            // Opening a server stores its uuid, starts loading its detail, then
                            // switches to the detail page, so the page opens with a load already
                            // in flight.
                            ServerListScreen(
                                uiState = uiState,
                                onNavigateToDetail = { uuid ->
                                    selectedServerUuid = uuid
                                    viewModel.loadServerDetail(uuid)
                                    activeSubScreen = SubScreen.SERVER_DETAIL
                                },
                                onNavigateToCreate = {
                                    activeSubScreen = SubScreen.CREATE_VPS
                                },
                                onQuickStart = { viewModel.startServer(it) },
                                onQuickStop = { viewModel.stopServer(it, hard = false) },
                                onQuickRestart = { viewModel.restartServer(it) },
                                onEditTokens = {
                                    currentTab = 2 // Navigate to Accounts
                                },
                                onClearOrphanStorages = {
                                    viewModel.cleanupOrphanStorages()
                                }
                            )
                        }
                        1 -> {
                            ResourcesScreen(
                                uiState = uiState,
                                onDeleteIp = { ip -> viewModel.deleteIp(ip) }
                            )
                        }
                        2 -> {
                            // Account and vault actions are forwarded unchanged; onSignOut is the
                            // gate's callback passed down from AppRootContent.
                            AccountsScreen(
                                uiState = uiState,
                                onSwitchAccount = { acc -> viewModel.switchActiveAccount(acc) },
                                onAddAccount = { name, token, onSuccess -> viewModel.addAccount(name, token, onSuccess) },
                                onDeleteAccount = { acc -> viewModel.deleteAccount(acc) },
                                onDeleteMasterKey = { entry -> viewModel.deletePassword(entry) },
                                onPurgeMasterVault = { viewModel.deleteAllPasswords() },
                                onSignOut = onSignOut,
                                onSyncToCloud = { viewModel.syncPasswordsToTokenVault() },
                                onNavigateToDonation = { activeSubScreen = SubScreen.DONATION },
                                onNavigateToAdminPanel = { showSecretAuthDialog = true }
                            )
                        }
                        else -> {
                            // Fallback for an out-of-range tab index, identical to the tab 0 list.
                            ServerListScreen(
                                uiState = uiState,
                                onNavigateToDetail = { uuid ->
                                    selectedServerUuid = uuid
                                    viewModel.loadServerDetail(uuid)
                                    activeSubScreen = SubScreen.SERVER_DETAIL
                                },
                                onNavigateToCreate = {
                                    activeSubScreen = SubScreen.CREATE_VPS
                                },
                                onQuickStart = { viewModel.startServer(it) },
                                onQuickStop = { viewModel.stopServer(it, hard = false) },
                                onQuickRestart = { viewModel.restartServer(it) },
                                onEditTokens = {
                                    currentTab = 2 // Navigate to Accounts
                                },
                                onClearOrphanStorages = {
                                    viewModel.cleanupOrphanStorages()
                                }
                            )
                        }
                    }
                }
                SubScreen.CREATE_VPS -> {
                    // A successful create switches straight to the detail page of the new server
                    // and loads it; the back callback leaves selectedServerUuid untouched, since
                    // it is not set on this path.
                    CreateVpsScreen(
                        uiState = uiState,
                        onBack = { activeSubScreen = null },
                        onCreate = { os, plan, zone, host, authType, pwd, pubKey, privKey, script ->
                            viewModel.createVps(os, plan, zone, host, authType, pwd, pubKey, privKey, script) { newUuid ->
                                activeSubScreen = SubScreen.SERVER_DETAIL
                                selectedServerUuid = newUuid
                                viewModel.loadServerDetail(newUuid)
                            }
                        }
                    )
                }
                SubScreen.SERVER_DETAIL -> {
                    // Every action takes the uuid from the screen itself; only onRefresh uses
                    // selectedServerUuid and does nothing when it is null.
                    ServerDetailScreen(
                        uiState = uiState,
                        onBack = {
                            activeSubScreen = null
                            selectedServerUuid = null
                        },
                        onRefresh = {
                            selectedServerUuid?.let { viewModel.refreshServerDetail(it) }
                        },
                        onStart = { viewModel.startServer(it) },
                        onStop = { uuid, hard -> viewModel.stopServer(uuid, hard) },
                        onRestart = { uuid, hard -> viewModel.restartServer(uuid, hard) },
                        onUpdatePlan = { uuid, plan -> viewModel.resizeServer(uuid, plan) },
                        onDelete = { uuid ->
                            viewModel.deleteServer(uuid) {
                                // Returns to the tab view only from the delete callback, so a
                                // failed delete leaves the user on the detail page.
                                activeSubScreen = null
                                selectedServerUuid = null
                            }
                        },
                        onFetchConsole = { viewModel.loadConsole(it) },
                        onVncToggle = { uuid, enabled, pass -> viewModel.toggleVnc(uuid, enabled, pass) },
                        onAssignIp = { uuid, fam -> viewModel.assignIp(uuid, fam) },
                        onDeleteIp = { ip, srvUuid -> viewModel.deleteIp(ip, srvUuid) },
                        onApplyFirewallRules = { uuid, rules -> viewModel.applyFirewallRules(uuid, rules) },
                        onRemoveFirewallRule = { uuid, pos -> viewModel.deleteFirewallRule(uuid, pos) },
                        onLoadStats = { uuid, type -> viewModel.loadStats(uuid, type) },
                        onRenameServer = { uuid, newName -> viewModel.renameServer(uuid, newName) },
                        onUpdatePassword = { uuid, hostname, pass -> viewModel.updateVpsPassword(uuid, hostname, pass) }
                    )
                }
                SubScreen.DONATION -> {
                    // Reachable from the top bar, the accounts tab and the update dialog.
                    DonationScreen(onBack = { activeSubScreen = null })
                }
                SubScreen.ADMIN_PANEL -> {
                    // Reached only through a successful AdminSecretAuthDialog, never directly from
                    // a tab or bar.
                    AdminControlScreen(onBack = { activeSubScreen = null })
                }
            }

            // Overlay the progress dialog while an operation is running
            if (uiState.isOperationRunning) {
                // Placed after the page content inside the Box, so it draws on top; a fallback
                // message is used when no progress text is set.
                OperationProgressDialog(
                    message = uiState.operationProgress ?: "Memproses transaksi...",
                    operationType = uiState.operationType,
                    operationTarget = uiState.operationTarget,
                    startTime = uiState.operationStartTime
                )
            }

            // Overlay the update release dialog
            if (showUpdateDialog && updateAnnouncement != null) {
                // The !! is needed because a delegated state property cannot be smart cast; the
                // null check on the line above guards it within this composition.
                AppUpdateDialog(
                    updateInfo = updateAnnouncement!!,
                    onDismiss = {
                        showUpdateDialog = false
                    },
                    onNavigateToDonation = {
                        showUpdateDialog = false
                        activeSubScreen = SubScreen.DONATION
                    }
                )
            }

            // Overlay the secret access authenticator dialog
            if (showSecretAuthDialog) {
                // The email may be null here if the signed-in user has none; a successful check
                // closes the dialog and opens the admin panel.
                AdminSecretAuthDialog(
                    userEmail = currentUser?.email,
                    onDismiss = { showSecretAuthDialog = false },
                    onSuccess = {
                        showSecretAuthDialog = false
                        activeSubScreen = SubScreen.ADMIN_PANEL
                    }
                )
            }
        }
    }
}
