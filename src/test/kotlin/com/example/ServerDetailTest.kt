/*
 * Exercises ServerDetailScreen, opened from the VPS list, against the server web-1 created by
 * StandIns. The tests cover power actions, resize, rename, delete, VNC, IPs, firewall rules,
 * stats, the root password and SSH. Each test acts through the UI and then reads the server back
 * through UpCloudRepository, so a pass means the change reached UpCloud and not just the screen.
 * await advances the main looper by 50 ms per poll; without that, the view model's delays would
 * not elapse under Robolectric. waitFor and tap build on await, and each test calls open or
 * openWithSavedRootPassword before anything else.
 */
package com.example

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.SemanticsMatcher
import com.example.data.model.MasterData
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import com.example.stubs.ssh.VpsSshServer
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ServerDetailScreen opened from the VPS list's "Kelola VPS", against the UpCloud stand-in's server "web-1". */
@RunWith(RobolectricTestRunner::class)
class ServerDetailTest {
    @get:Rule(order = 0)
    val standIns = StandIns(servers = listOf("web-1"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private val repo = UpCloudRepository()
    /**
     * This is a getter, so the uuid is read from StandIns on each use rather than when the class
     * is built.
     */
    private val uuid get() = standIns.serverUuids.getValue("web-1")
    private fun remote() = runBlocking { repo.getServerDetails(standIns.token, uuid).getOrThrow() }
    /**
     * Each !! fails the test at once if the detail lacks addresses or an IPv4 address.
     */
    private fun ipv4() = remote().ipAddresses!!.ipAddress!!.first { it.family == "IPv4" }.address!!
    private fun shown(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** Waits for [condition], running the main looper's clock on so that the view model's delays pass. */
    private fun await(timeoutMs: Long = 20_000, condition: () -> Boolean) =
        rule.waitUntil(timeoutMs) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }

    private fun waitFor(text: String, timeoutMs: Long = 20_000) = await(timeoutMs) { shown(hasText(text)) }

    /** Clicks [node] once no snackbar covers the screen's bottom. */
    private fun tap(node: SemanticsNodeInteraction) {
        // The test waits for the snackbar to go away instead of dismissing it, so messages the
        // screen shows are not cut short.
        await { !shown(SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)) }
        node.performScrollTo().performClick()
    }

    private fun click(text: String) = tap(rule.onNodeWithText(text))
    /**
     * Replacement sets the whole field, so a later call does not add to earlier text.
     */
    private fun type(tag: String, text: String) = rule.onNodeWithTag(tag).performScrollTo().performTextReplacement(text)

    private fun open() {
        waitFor("Kelola VPS")
        click("Kelola VPS")
        waitFor("Ringkasan Server")
    }

    /** Saves the root password "Rahasia#9" for the server, opens its detail and returns its IPv4. */
    private fun openWithSavedRootPassword(): String {
        // The password is saved before opening, so the detail screen finds it when it loads.
        runBlocking { FirestoreRepository(standIns.app).savePassword("Akun Utama", uuid, "web-1", "Rahasia#9").getOrThrow() }
        open()
        val host = ipv4()
        // The mask appears once the saved password has loaded; SSH then has credentials to use.
        waitFor("••••••••")
        return host
    }

    @Test
    fun openingAServerShowsItsDetailAndFirewallRules() {
        // The rule is created through the repository before opening, so it must come from UpCloud
        // to appear on screen.
        runBlocking { repo.createFirewallRule(standIns.token, uuid, MasterData.getPresetSshOnly().single()).getOrThrow() }
        open()
        // The expected values include the rule line in the form "IN • IPv4 • tcp:22" built from
        // the preset.
        listOf("web-1", "started", "fi-hel1", "DEV-1xCPU-1GB", "1 Core", "1024 MB", "web-1-disk0 • 10 GB maxiops", ipv4(), "SSH", "IN • IPv4 • tcp:22")
            .forEach { waitFor(it) }
        rule.onNodeWithContentDescription("Kembali").performClick()
        // Back returns to the list, whose header still counts one server.
        waitFor("Server Anda (1)")
    }

    @Test
    fun stopAndRestartChangeItsState() {
        // Without this grant, post drops notifications silently and the restart check below could
        // never see its title.
        shadowOf(standIns.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        open()
        click("Stop")
        // Cancelling closes the dialog without stopping the server, so the Soft Stop choice is
        // gone.
        rule.onNodeWithText("Batal").performClick()
        assertFalse(shown(hasText("Soft Stop")))
        click("Stop")
        rule.onNodeWithText("Soft Stop").performClick()
        waitFor("stopped")
        assertEquals("stopped", remote().state)
        click("Start")
        waitFor("started")
        click("Restart")
        rule.onNodeWithText("Hard Restart").performClick()
        // The lambda reads the posted notifications again on each poll.
        val titles = { shadowOf(standIns.app.getSystemService(NotificationManager::class.java)).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) } }
        // The state before and after a restart is the same "started", so the restart is confirmed
        // through its notification title instead.
        await { "🔄 VPS Berhasil Direstart" in titles() }
        assertEquals("started", remote().state)
    }

    @Test
    fun resizeAndRename() {
        open()
        click("Ubah Plan")
        // Picks PLAN_OPTIONS entry 2, whose plan then shows as "DEV-2xCPU-4GB".
        click(MasterData.PLAN_OPTIONS[2].name)
        waitFor("DEV-2xCPU-4GB")
        // A single space counts as blank and is refused with a message.
        type("rename_hostname_input", " ")
        click("Simpan Hostname")
        waitFor("Hostname tidak boleh kosong")
        type("rename_hostname_input", "db-utama")
        click("Simpan Hostname")
        waitFor("db-utama")
        assertEquals(listOf("db-utama", "DEV-2xCPU-4GB"), remote().run { listOf(hostname, plan) })
    }

    @Test
    fun deleteClosesTheDetailAndTheServerIsGone() {
        open()
        click("Hapus Server")
        rule.onNodeWithText("Ya, Hapus Server").performClick()
        // Deletion gets 40 seconds, as the list only shows "(0)" once the server is gone.
        waitFor("Server Anda (0)", 40_000)
        assertEquals(emptyList<Any>(), runBlocking { repo.listServers(standIns.token).getOrThrow() })
    }

    @Test
    fun vncEnableShowsTheConsoleDetails() {
        open()
        type("vnc_password_input", "kunci123")
        click("Aktifkan VNC")
        waitFor("Nonaktifkan VNC")
        listOf("Aktif", "127.0.0.1", "kunci123").forEach { waitFor(it) }
        assertEquals("kunci123", remote().effectiveVncPassword)
    }

    @Test
    fun assignAndDeleteAnIp() {
        open()
        click("Tambah IPv4")
        val ips = { runBlocking { repo.listIpAddresses(standIns.token).getOrThrow() } }
        // The test polls until three addresses are listed, which is the count once the new IPv4
        // exists.
        await { ips().size == 3 }
        // The last IPv4 in the list is taken to be the one just added; its address names the
        // delete button's tag.
        val added = ips().last { it.family == "IPv4" }.address!!
        await { shown(hasTestTag("delete_ip_$added")) }
        tap(rule.onNodeWithTag("delete_ip_$added"))
        await { !shown(hasTestTag("delete_ip_$added")) }
        assertTrue(ips().none { it.address == added })
    }

    @Test
    fun applyAPresetAndDeleteARule() {
        open()
        click("Web Server")
        waitFor("Ping")
        // After the Web Server preset, the first "Hapus" icon deletes the SSH rule, leaving HTTP,
        // HTTPS and Ping.
        tap(rule.onAllNodesWithContentDescription("Hapus")[0])
        await { !shown(hasText("SSH")) }
        assertEquals(listOf("HTTP", "HTTPS", "Ping"), runBlocking { repo.listFirewallRules(standIns.token, uuid).getOrThrow() }.map { it.comment })
    }

    @Test
    fun statsShowTheStandInsFiguresAndFailuresAsErrors() {
        open()
        click("Disk")
        // The stats appear as raw JSON. 10737418240 bytes is 10 × 1024³, the 10 GB disk.
        await { shown(hasText("\"size_bytes\":10737418240", substring = true)) }
        // The server is stopped and deleted outside the screen, so the next stats fetch fails and
        // shows as an error.
        runBlocking { repo.stopServer(standIns.token, uuid, true); repo.deleteServer(standIns.token, uuid).getOrThrow() }
        click("CPU")
        await { shown(hasText("Error:", substring = true)) }
    }

    @Test
    fun passwordUpdateLandsInTheVault() {
        open()
        type("new_root_password_input", "Rahasia#9")
        click("Simpan Password")
        // The mask shows that the new password was stored before it is revealed.
        waitFor("••••••••")
        tap(rule.onNodeWithContentDescription("Tampilkan Password"))
        waitFor("Rahasia#9")
        val saved = runBlocking { FirestoreRepository(standIns.app).observePasswords().first() }
        // Exactly one password is stored, for this server's uuid.
        assertEquals(listOf(uuid to "Rahasia#9"), saved.map { it.serverUuid to it.password })
    }

    @Test
    fun sshCommandOutputAppearsAndCtrlCStopsARunningOne() {
        val host = openWithSavedRootPassword()
        // use closes the SSH server after the block, even when a wait fails.
        VpsSshServer(password = "Rahasia#9").use { sshd ->
            val port = sshd.start(listOf(host))
            type("ssh_port_input", port.toString())
            waitFor("ssh root@$host -p $port")
            // The read makes the script wait for input sent with Kirim. The sleep keeps it running
            // so Ctrl+C has a live process to stop.
            type("ssh_script_input", "echo halo; read x; echo \"dapat \$x\"; sleep 60")
            click("Jalankan")
            waitFor("halo")
            type("ssh_input_field", "abc")
            click("Kirim")
            waitFor("dapat abc")
            click("Ctrl+C")
            waitFor("🛑 Sesi proses diinterupsi oleh pengguna (Ctrl+C).")
            // "Jalankan" shows again once the interrupted session has ended.
            waitFor("Jalankan")
        }
    }

    @Test
    fun sshRefusesAServerWhoseHostKeyChangedSinceTheFirstRun() {
        val host = openWithSavedRootPassword()
        // The port is returned so the second server can listen on the same host and port.
        val port = VpsSshServer(password = "Rahasia#9").use { sshd ->
            val port = sshd.start(listOf(host))
            type("ssh_port_input", port.toString())
            type("ssh_script_input", "echo pertama")
            click("Jalankan")
            waitFor("pertama")
            waitFor("Jalankan")
            port
        }
        // A new VpsSshServer on the same port presents a host key that differs from the one seen
        // on the first run.
        VpsSshServer(password = "Rahasia#9").use { sshd ->
            sshd.start(listOf(host), port)
            type("ssh_script_input", "echo kedua")
            click("Jalankan")
            await { shown(hasText("HostKey has been changed", substring = true)) }
            // The command never ran, because the connection was refused before execution.
            assertFalse(shown(hasText("kedua")))
        }
    }
}
