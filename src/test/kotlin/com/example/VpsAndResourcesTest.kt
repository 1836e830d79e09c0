package com.example

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.example.data.remote.UpCloudClient
import com.example.data.repository.UpCloudRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6: the VPS tab's list, quick power and storage clean-up, and the Resources tab, on an account with two servers. */
@RunWith(RobolectricTestRunner::class)
class VpsAndResourcesTest {
    /**
     * Order 0, so both servers exist before the activity loads its list.
     */
    @get:Rule(order = 0)
    val standIns = StandIns(servers = listOf("web-1", "db-1"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** What the stand-in holds for the account, through the app's repository. */
    private fun <T> remote(call: suspend UpCloudRepository.(String) -> Result<T>) = runBlocking { UpCloudRepository().call(standIns.token).getOrThrow() }

    @Test
    fun listShowsTheServersAndQuickStopStopsOne() {
        rule.waitForText("web-1")
        rule.onNodeWithText("db-1").assertExists()
        // Both servers have the same zone and plan, so exactly two nodes carry this line.
        rule.onAllNodesWithText("fi-hel1 • DEV-1xCPU-1GB").assertCountEquals(2)
        // Matching a Stop icon that has a sibling with web-1's text picks the button in web-1's
        // row, not db-1's.
        rule.onNode(hasContentDescription("Stop") and hasAnySibling(hasText("web-1"))).performClick()
        rule.waitUntil(20_000) { remote { listServers(it) }.map { it.state } == listOf("stopped", "started") }
        rule.onNodeWithText("STOPPED").assertExists()
        rule.onNodeWithText("STARTED").assertExists()
    }

    @Test
    fun aRefusedOperationShowsItsReadableErrorInTheSnackbar() {
        rule.waitForText("web-1")
        runBlocking { UpCloudRepository().stopServer(standIns.token, standIns.serverUuids.getValue("web-1"), true).getOrThrow() }
        rule.onNode(hasContentDescription("Restart") and hasAnySibling(hasText("web-1"))).performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("Gagal restart VPS: Server sedang tidak dalam status yang sesuai", substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun cleanupDeletesTheOrphanStorageAndReportsIt() {
        rule.waitForText("db-1")
        // The stand-in deletes db-1 but keeps its disk: an orphan
        val orphaned = standIns.serverUuids.getValue("db-1")
        runBlocking {
            UpCloudRepository().stopServer(standIns.token, orphaned, true).getOrThrow()
            // The client is called directly because the repository's deleteServer also removes the
            // server's storage, and here the disk must stay behind.
            UpCloudClient.createWithToken(standIns.token).deleteServer(orphaned, 0, "keep")
        }
        rule.onNodeWithText("Bersihkan Storage").performClick()
        rule.waitForText("Berhasil menghapus 1 disk storage yang menumpuk! Akun kini bersih.")
        // Only web-1's disk remains after the clean-up.
        assertEquals(listOf("web-1-disk0"), remote { listStorage(it) }.map { it.title })
    }

    @Test
    fun resourcesListStoragesAndIpsAndAConfirmedDeleteRemovesTheIp() {
        val ips = remote { listIpAddresses(it) }.map { it.address }
        rule.onNodeWithTag("tab_resources").performClick()
        rule.waitForText("web-1-disk0")
        // The resources list is the node with a scroll action; scrolling to each expected item
        // shows that db-1's disk and every IP can be reached.
        val list = rule.onNode(hasScrollAction())
        (listOf("db-1-disk0") + ips).forEach { list.performScrollToNode(hasText(it!!)) }
        val ip = ips.last()!!
        rule.onNode(hasContentDescription("Hapus IP") and hasAnySibling(hasText(ip))).performClick()
        rule.onNodeWithText("Ya, Hapus IP").performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(ip)).fetchSemanticsNodes().isEmpty() }
        assertEquals(ips.dropLast(1), remote { listIpAddresses(it) }.map { it.address })
    }
}
