package com.example.ui.viewmodel

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.MasterData
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import com.example.stubs.google.StandInGoogleAccountProvider
import com.example.stubs.upcloud.UpCloudApiStub
import com.google.firebase.Firebase
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The view model as the app builds it, against the UpCloud, Firebase Auth and Firestore stand-ins.
 * Their state outlives a test, so each test signs in its own user with its own API token.
 */
@RunWith(RobolectricTestRunner::class)
class UpCloudViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Initialised before repo and vm, so the upcloud.api.url property that shared() sets is
     * already in place when they reach UpCloud.
     */
    private val stub = UpCloudApiStub.shared()
    /**
     * One value names the token, the Google sub and the email, so no test meets another test's
     * account, user or vault.
     */
    private val id = UUID.randomUUID().toString()
    private val token = "token-$id"
    private val repo = UpCloudRepository()
    private lateinit var vm: UpCloudViewModel
    /**
     * A getter, so each call reads uiState afresh; the lambdas given to waitUntil depend on that.
     */
    private val state get() = vm.uiState.value

    @Before
    fun signIn() {
        stub.addAccount(token, "budi", 120.0)
        val jwt = StandInGoogleAccountProvider.idToken(StandInGoogleAccountProvider.Account(id, "$id@mail.example", "Budi"), "test")
        // The returned Task is not awaited, and its result is not checked here.
        Firebase.auth.signInWithCredential(GoogleAuthProvider.getCredential(jwt, null))
        vm = UpCloudViewModel(app)
    }

    /** Runs the main looper, with its clock, until [condition] holds. */
    private fun waitUntil(timeoutMs: Long = 20_000, condition: () -> Boolean) {
        // The timeout runs on the wall clock, and the failure message prints the last state.
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out; state: $state" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /** Adds the token's account, with a server of each hostname, and waits until its data is loaded. */
    private fun activate(vararg hostnames: String): List<String> {
        val uuids = hostnames.map { stub.addServer(token, it) }
        vm.addAccount("Utama", token) { _, _ -> }
        // A non-empty price list is taken as the sign that the account's data has loaded.
        waitUntil { state.activeAccount?.token == token && state.prices.isNotEmpty() }
        return uuids
    }

    private fun remote(uuid: String) = runBlocking { repo.getServerDetails(token, uuid).getOrThrow() }

    /**
     * A set of titles, so the order and any repeats of notifications do not matter.
     */
    private fun notified() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }.toSet()

    /** The server uuids stored in the user's passwords and the token's vault. */
    private fun stored() = runBlocking {
        // Passwords come first, then the token vault; distinct() lists a uuid stored in both
        // places once.
        FirestoreRepository(app).run { observePasswords().first() + observeTokenPasswords(token).first() }.map { it.serverUuid }.distinct()
    }

    @Test
    fun addAccountSavesOnlyAValidToken() {
        var refused: String? = null
        vm.addAccount("Salah", "unknown-$id") { _, message -> refused = message }
        waitUntil { refused != null }
        assertEquals("Token tidak valid atau tidak dapat terhubung ke UpCloud", refused)
        assertEquals(refused, state.errorMessage)
        activate()
        val saved = state.accounts.single()
        // The only saved account is expected to be the default.
        assertEquals(listOf(token, true), listOf(saved.token, saved.isDefault))
        assertEquals(saved, state.activeAccount)
    }

    @Test
    fun switchingAccountLoadsItsData() {
        activate("web-1")
        val other = "other-$id"
        stub.addAccount(other, "siti", 75.5)
        val servers = listOf(stub.addServer(other, "db-1"), stub.addServer(other, "db-2"))
        vm.addAccount("Kedua", other) { _, _ -> }
        waitUntil { state.accounts.size == 2 }
        vm.switchActiveAccount(state.accounts.single { it.token == other })
        waitUntil { state.accountInfo?.credits == 75.5 && state.ipAddresses.size == 4 && state.accounts.single { it.isDefault }.token == other }
        assertEquals(servers, state.servers.map { it.uuid })
        // Each server has one disk, so the storages list their servers in creation order.
        assertEquals(servers, state.storages.flatMap { it.servers!!.server })
        assertTrue(state.prices.isNotEmpty())
    }

    /** Restart's outcome shows for a moment only, so the notifications tell that each operation succeeded. */
    @Test
    fun startStopAndRestart() {
        val (uuid) = activate("web-1")
        // Granted before any operation, so every notification can be posted; the last test leaves
        // it out.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        vm.stopServer(uuid, hard = true)
        waitUntil { !state.isOperationRunning && state.selectedServerDetail?.state == "stopped" }
        assertEquals("stopped", remote(uuid).state)
        vm.startServer(uuid)
        waitUntil { !state.isOperationRunning && state.selectedServerDetail?.state == "started" }
        assertEquals("started", remote(uuid).state)
        vm.restartServer(uuid, isHard = true)
        assertEquals("maintenance", state.servers.single().state)
        waitUntil { !state.isOperationRunning && state.servers.single().state == "started" }
        assertEquals(setOf("🛑 VPS Berhasil Dihentikan", "🚀 VPS Berhasil Dinyalakan", "🔄 VPS Berhasil Direstart"), notified())
    }

    @Test
    fun createVpsSavesItsCredentialsAndHandsBackTheUuid() {
        activate()
        var created: String? = null
        // The asserted values below fix what indices 2 and 3 of MasterData's plan and zone lists
        // hold.
        vm.createVps(MasterData.OS_OPTIONS[0], MasterData.PLAN_OPTIONS[2], MasterData.ZONE_OPTIONS[3], "web-baru", "password",
            "Rahasia#1", "", "", null) { created = it }
        waitUntil { created != null && state.savedPasswords.isNotEmpty() }
        assertEquals(listOf("web-baru", "DEV-2xCPU-4GB", "de-fra1"), remote(created!!).run { listOf(hostname, plan, zone) })
        assertEquals(created to "Rahasia#1", state.savedPasswords.single().run { serverUuid to password })
    }

    @Test
    fun deleteServerStopsPollsAndDeletesIt() {
        val (uuid) = activate("web-1")
        vm.updateVpsPassword(uuid, "web-1", "rahasia")
        // Waits until the password reaches Firestore, so the delete has a stored entry to clear.
        waitUntil { stored() == listOf(uuid) }
        var completed = false
        vm.deleteServer(uuid) { completed = true }
        // Double the default timeout, since the deletion goes through a stop before the server is
        // removed.
        waitUntil(40_000) { completed }
        assertEquals(emptyList<Any>(), runBlocking { repo.listServers(token).getOrThrow() })
        assertEquals(emptyList<Any>(), stored())
    }

    @Test
    fun renameAndResize() {
        val (uuid) = activate("web-1")
        runBlocking { FirestoreRepository(app).savePassword("Utama", uuid, "web-1", "SSH Key Auth", token, "ssh_key", "ssh-ed25519 AAAA", "KUNCI") }
        waitUntil { state.savedPasswords.isNotEmpty() }
        // Resize first: rename's detail refresh runs on after it returns and could land after a resize
        vm.resizeServer(uuid, "DEV-2xCPU-4GB")
        waitUntil { state.selectedServerDetail?.plan == "DEV-2xCPU-4GB" }
        vm.renameServer(uuid, "db-utama")
        waitUntil { state.servers.single().hostname == "db-utama" && state.savedPasswords.single().hostname == "db-utama" }
        // The rename must keep the auth type and the key that were saved with the password.
        assertEquals(listOf("ssh_key", "KUNCI"), state.savedPasswords.single().run { listOf(authType, sshPrivateKey) })
        assertEquals(listOf("db-utama", "DEV-2xCPU-4GB"), remote(uuid).run { listOf(hostname, plan) })
    }

    @Test
    fun vncToggleShowsTheConsole() {
        val (uuid) = activate("web-1")
        vm.toggleVnc(uuid, true, "kunci123")
        waitUntil { state.selectedServerConsole?.vnc == "yes" }
        assertEquals("kunci123", state.selectedServerConsole!!.password)
        assertNotNull(state.selectedServerConsole!!.host)
        vm.toggleVnc(uuid, false, null)
        waitUntil { state.selectedServerConsole?.vnc == "no" }
    }

    @Test
    fun assignAndDeleteIp() {
        val (uuid) = activate("web-1")
        vm.assignIp(uuid, "IPv4")
        // Two IPv4 addresses in the account (the original and the new one), and three in the
        // server's detail (IPv4, IPv6 and the new one).
        waitUntil { state.ipAddresses.count { it.family == "IPv4" } == 2 && state.selectedServerDetail?.ipAddresses?.ipAddress?.size == 3 }
        val added = state.ipAddresses.last { it.family == "IPv4" }.address!!
        vm.deleteIp(added)
        waitUntil { state.ipAddresses.size == 2 }
        assertTrue(state.ipAddresses.none { it.address == added })
    }

    @Test
    fun firewallPresetAndDeleteByPosition() {
        val (uuid) = activate("web-1")
        vm.applyFirewallRules(uuid, MasterData.getPresetDefault())
        // The default preset gives three rules.
        waitUntil { !state.isOperationRunning && state.selectedServerFirewallRules.size == 3 }
        assertEquals("3 aturan firewall berhasil dibuat", state.statusMessage)
        vm.deleteFirewallRule(uuid, 1)
        waitUntil { state.selectedServerFirewallRules.size == 2 }
        assertEquals(listOf(1 to "HTTP", 2 to "HTTPS"), state.selectedServerFirewallRules.map { it.position to it.comment })
    }

    @Test
    fun statsLoadIntoTheState() {
        val (uuid) = activate("web-1")
        vm.loadStats(uuid, "network")
        waitUntil { state.selectedServerStats != null }
        val stats = JSONObject(state.selectedServerStats!!).getJSONObject("stats")
        // Two interfaces: the server's IPv4 and IPv6 addresses.
        assertEquals(listOf(uuid, "network", 2), listOf(stats.getString("server"), stats.getString("type"), stats.getJSONArray("interface").length()))
    }

    @Test
    fun vaultUpdateDeleteSyncAndDeleteAll() {
        activate()
        vm.updateVpsPassword("uuid-a", "a", "lama")
        vm.updateVpsPassword("uuid-b", "b", "pb")
        // A second update for uuid-a replaces its password rather than adding an entry, as the set
        // check below expects.
        vm.updateVpsPassword("uuid-a", "a", "baru")
        waitUntil { state.savedPasswords.map { it.serverUuid to it.password }.toSet() == setOf("uuid-a" to "baru", "uuid-b" to "pb") }
        vm.deletePassword(state.savedPasswords.single { it.serverUuid == "uuid-a" }.id)
        // Confirms the delete reached Firestore, not only the state.
        waitUntil { stored() == listOf("uuid-b") }
        vm.syncPasswordsToTokenVault()
        waitUntil { state.statusMessage?.contains("password VPS") == true }
        // Only uuid-b is left to sync, hence "1".
        assertEquals("1 password VPS berhasil disinkronkan ke Token Vault (Utama)", state.statusMessage)
        vm.deleteAllPasswords()
        waitUntil { stored().isEmpty() }
    }

    @Test
    fun nothingIsNotifiedWithoutThePermission() {
        val (uuid) = activate("web-1")
        vm.stopServer(uuid, hard = false)
        waitUntil { !state.isOperationRunning }
        assertEquals("stopped", remote(uuid).state)
        assertEquals(emptySet<String>(), notified())
    }
}
