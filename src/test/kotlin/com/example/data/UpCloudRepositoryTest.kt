package com.example.data

import com.example.data.model.MasterData
import com.example.data.remote.UpCloudClient
import com.example.data.repository.UpCloudRepository
import com.example.data.repository.startServer
import com.example.stubs.upcloud.UpCloudApiStub
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpCloudRepositoryTest {
    private val stub = UpCloudApiStub.shared()
    private val token = "token-" + UUID.randomUUID()
    private val repo = UpCloudRepository()

    init {
        // JUnit builds a new instance for each test method, so each test starts with its own empty
        // account.
        stub.addAccount(token, "budi", 250.0)
    }

    @Test
    fun tokenAndAccount() = runBlocking {
        assertEquals("budi", repo.testToken(token).getOrThrow().username)
        assertEquals(250.0, repo.getAccount(token).getOrThrow().credits!!, 0.0)
        // An unknown token makes testToken fail.
        assertTrue(repo.testToken("unknown-" + UUID.randomUUID()).isFailure)
    }

    @Test
    fun createServerThenListIt() = runBlocking {
        val os = MasterData.OS_OPTIONS[0].uuid
        // The positional 30 is the disk size, asserted below as the disk's size with tier maxiops.
        val created = repo.createServer(token, "DEV-2xCPU-4GB", "de-fra1", "web1", "Web satu", os, 30, "password", "rahasia", null, null).getOrThrow()
        assertEquals(listOf("web1", "Web satu", "de-fra1", "DEV-2xCPU-4GB", "started"), with(created) { listOf(hostname, title, zone, plan, state) })
        // DEV-2xCPU-4GB yields 2 cores and 4096 MB of memory.
        assertEquals(2 to 4096, created.coreNumber to created.memoryAmount)
        val disk = created.storageDevices!!.storageDevice.single()
        assertEquals(30 to "maxiops", disk.size to disk.tier)
        val addresses = created.ipAddresses!!.ipAddress
        assertEquals(listOf("IPv4", "IPv6"), addresses.map { it.family })
        assertTrue(addresses[0].address!!.startsWith("127."))

        assertEquals(listOf(created.uuid), repo.listServers(token).getOrThrow().map { it.uuid })
        assertEquals(created, repo.getServerDetails(token, created.uuid).getOrThrow())
        val storage = repo.listStorage(token).getOrThrow().single()
        // The created disk is listed as storage of type normal, attached only to the new server.
        assertEquals(listOf(disk.storage, "normal", listOf(created.uuid)), listOf(storage.uuid, storage.type, storage.servers!!.server))
        assertEquals(addresses.map { it.address }, repo.listIpAddresses(token).getOrThrow().filter { it.server == created.uuid }.map { it.address })
    }

    @Test
    fun powerStateChanges() = runBlocking {
        val uuid = stub.addServer(token, "app1")
        assertEquals("stopped", repo.stopServer(token, uuid, false).getOrThrow().state)
        // A stop of a stopped server answers 409, and the fresh read shows it stopped.
        assertEquals("stopped", repo.stopServer(token, uuid, true).getOrThrow().state)
        // The stopped server refuses a restart called with false, and the error carries the
        // readable illegal-state text.
        val refused = repo.restartServer(token, uuid, false).exceptionOrNull()!!.message!!
        assertTrue(refused, refused.startsWith("Server sedang tidak dalam status yang sesuai"))
        // startServer is an extension imported from the repository package.
        assertEquals("started", repo.startServer(token, uuid).getOrThrow().state)
        assertEquals("started", repo.restartServer(token, uuid, true).getOrThrow().state)
    }

    @Test
    fun renameResizeAndConsole() = runBlocking {
        val uuid = stub.addServer(token, "app2")
        // The padded hostname is stored trimmed.
        assertEquals("db1", repo.renameServer(token, uuid, " db1 ").getOrThrow().hostname)
        val resized = repo.resizeServer(token, uuid, "DEV-4xCPU-8GB").getOrThrow()
        // DEV-4xCPU-8GB yields 4 cores and 8192 MB of memory.
        assertEquals(listOf("DEV-4xCPU-8GB", 4, 8192), listOf(resized.plan, resized.coreNumber, resized.memoryAmount))
        // DEV-3xCPU-3GB is refused.
        assertTrue(repo.resizeServer(token, uuid, "DEV-3xCPU-3GB").isFailure)

        val vnc = repo.modifyServerVnc(token, uuid, true, "kunci123").getOrThrow()
        assertTrue(vnc.isVncEnabled)
        val console = repo.getConsoleDetails(token, uuid).getOrThrow()
        assertEquals(listOf("vnc", "yes", "kunci123"), listOf(console.type, console.vnc, console.password))
        assertNotNull(console.host)
        assertNotNull(console.port)
        assertFalse(repo.modifyServerVnc(token, uuid, false, null).getOrThrow().isVncEnabled)
        val closed = repo.getConsoleDetails(token, uuid).getOrThrow()
        assertEquals("no", closed.vnc)
        // Once VNC is off, the console reports "no" and no host.
        assertNull(closed.host)
    }

    @Test
    fun firewallRulesByPosition() = runBlocking {
        val uuid = stub.addServer(token, "app3")
        // Adds the three preset rules one by one; they get positions 1 to 3, and the second is
        // HTTP on port 80.
        MasterData.getPresetDefault().forEach { repo.createFirewallRule(token, uuid, it).getOrThrow() }
        val rules = repo.listFirewallRules(token, uuid).getOrThrow()
        assertEquals(listOf(1, 2, 3), rules.map { it.position })
        assertEquals(listOf("in", "accept", "IPv4", "tcp", "80", "80", "HTTP"),
            with(rules[1]) { listOf(direction, action, family, protocol, destinationPortStart, destinationPortEnd, comment) })
        repo.deleteFirewallRule(token, uuid, 1).getOrThrow()
        // Deleting position 1 shifts the rest down: HTTP moves from 2 to 1 and HTTPS from 3 to 2.
        assertEquals(listOf(1 to "HTTP", 2 to "HTTPS"), repo.listFirewallRules(token, uuid).getOrThrow().map { it.position to it.comment })
        // Position 3 no longer exists after the shift, so deleting it fails.
        assertTrue(repo.deleteFirewallRule(token, uuid, 3).isFailure)
    }

    @Test
    fun assignAndDeleteIp() = runBlocking {
        val uuid = stub.addServer(token, "app4")
        repo.assignIp(token, uuid, "IPv4").getOrThrow()
        val added = repo.listIpAddresses(token).getOrThrow().filter { it.server == uuid && it.family == "IPv4" }.map { it.address }
        // The server now has two IPv4 addresses, its original one and the assigned one.
        assertEquals(2, added.size)
        repo.deleteIpAddress(token, added[1]).getOrThrow()
        assertEquals(added.take(1), repo.getServerDetails(token, uuid).getOrThrow().ipAddresses!!.ipAddress.filter { it.family == "IPv4" }.map { it.address })
        // A second delete of the same address fails with the readable not-found text.
        assertEquals("Alamat IP tidak ditemukan pada akun ini.", repo.deleteIpAddress(token, added[1]).exceptionOrNull()!!.message)
    }

    @Test
    fun deleteServerAndCleanupOrphans() = runBlocking {
        val gone = stub.addServer(token, "app5")
        val kept = stub.addServer(token, "app6")
        // Deleting a started server fails, so it is stopped first.
        assertTrue(repo.deleteServer(token, gone).isFailure)
        repo.stopServer(token, gone, true).getOrThrow()
        repo.deleteServer(token, gone).getOrThrow()
        assertTrue(repo.listStorage(token).getOrThrow().none { it.servers!!.server.contains(gone) })
        // The repository's delete also removed the deleted server's disk, leaving only app6's
        // disk.
        assertEquals(1, repo.listStorage(token).getOrThrow().size)

        // Deleting without its storages leaves the disk as an orphan for the cleanup.
        repo.stopServer(token, kept, true).getOrThrow()
        UpCloudClient.createWithToken(token).deleteServer(kept, 0, "keep")
        // The client delete with "keep" leaves app6's disk attached to no server.
        assertTrue(repo.listStorage(token).getOrThrow().single().servers!!.server.isEmpty())
        // The clean-up reports one deleted storage, and afterwards no storage or server remains.
        assertEquals(1, repo.cleanupOrphanStorages(token).getOrThrow())
        assertEquals(emptyList<Any>(), repo.listStorage(token).getOrThrow())
        assertEquals(emptyList<Any>(), repo.listServers(token).getOrThrow())
    }

    @Test
    fun statsAndPrices() = runBlocking {
        // The third argument sets the plan, which gives the 2 cores checked below.
        val uuid = stub.addServer(token, "app7", "DEV-2xCPU-4GB")
        assertEquals(2, JSONObject(repo.getStats(token, uuid, "cpu").getOrThrow()).getJSONObject("stats").getInt("core_number"))
        // The stats type is accepted in upper case; the disk size is 10 GiB, 10 × 1073741824 =
        // 10737418240 bytes.
        assertEquals(10L * 1073741824, JSONObject(repo.getStats(token, uuid, "DISK").getOrThrow()).getJSONObject("stats")
            .getJSONArray("storage").getJSONObject(0).getLong("size_bytes"))
        // Network stats list two interfaces.
        assertEquals(2, JSONObject(repo.getStats(token, uuid, "network").getOrThrow()).getJSONObject("stats").getJSONArray("interface").length())
        val prices = repo.getPrices(token).getOrThrow()
        assertEquals("EUR", prices.getValue("DEV-1xCPU-1GB").currency)
        // Prices are keyed by plan name; a PREMIUM plan of the same size costs more than the DEV
        // one.
        assertTrue(prices.getValue("PREMIUM-2xCPU-4GB").price!! > prices.getValue("DEV-2xCPU-4GB").price!!)
    }
}
