// Stand-in for the UpCloud API (https://api.upcloud.com/1.3/), the service that commands the VPSes:
// a small HTTP server on the loopback address with in-memory state, serving the endpoints of
// UpCloudApiService in the JSON shapes the app's models read. Not the real service.
package com.example.stubs.upcloud

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONObject

/**
 * Accounts are known by API token. Public IPv4 addresses are handed out from 127.0.0.0/8
 * (127.0.0.2, 127.0.0.3, ...) so an SSH stand-in on loopback answers at a server's address; IPv6
 * ones from fd00::/8. Failures carry UpCloud's error JSON.
 */
class UpCloudApiStub {

    private class Fail(val status: Int, val code: String, message: String) : Exception(message)

    private class Storage(val uuid: String, val title: String, val size: Int, val tier: String, val zone: String, var server: String?)

    private class Ip(val address: String, val family: String, val server: String)

    private class Server(val uuid: String, var hostname: String, var title: String, val zone: String, var plan: String, val vncPort: Int) {
        /**
         * New servers are born started, whereas UpCloud's API reports a newly created server in
         * maintenance until it is built.
         */
        var state = "started"
        var startedAt = System.currentTimeMillis()
        var vnc = "no"
        var vncPassword: String? = null
        val firewall = mutableListOf<JSONObject>()
    }

    private class Account(val username: String, val credits: Double) {
        val servers = LinkedHashMap<String, Server>()
        val storages = LinkedHashMap<String, Storage>()
        val ips = mutableListOf<Ip>()
    }

    private val plans = ("DEV-1xCPU-1GB DEV-1xCPU-2GB DEV-2xCPU-4GB DEV-4xCPU-8GB DEV-8xCPU-16GB DEV-16xCPU-32GB " +
        "PREMIUM-2xCPU-4GB PREMIUM-2xCPU-8GB PREMIUM-4xCPU-8GB PREMIUM-4xCPU-16GB PREMIUM-8xCPU-16GB PREMIUM-8xCPU-32GB").split(" ")
    private val accounts = HashMap<String, Account>()
    private var handedOut = 1
    private lateinit var http: HttpServer

    val baseUrl: String get() = "http://${http.address.address.hostAddress}:${http.address.port}/"

    fun start() {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.createContext("/") { handle(it) }
        http.start()
    }

    fun stop() = http.stop(0)

    @Synchronized
    fun addAccount(token: String, username: String, credits: Double) {
        accounts[token] = Account(username, credits)
    }

    /** Creates a started server with one 10 GB disk for the account, as POST /server does; gives its uuid. */
    @Synchronized
    fun addServer(token: String, hostname: String, plan: String = "DEV-1xCPU-1GB", zone: String = "fi-hel1"): String =
        accounts.getValue(token).create(JSONObject(mapOf("zone" to zone, "plan" to plan, "hostname" to hostname, "title" to hostname,
            "storage_devices" to mapOf("storage_device" to listOf(mapOf("title" to "$hostname-disk0", "size" to 10)))))).uuid

    private fun handle(ex: HttpExchange) {
        val (status, reply) = try {
            synchronized(this) { serve(ex) }
        } catch (e: Fail) {
            e.status to mapOf("error" to mapOf("error_code" to e.code, "error_message" to e.message))
        } catch (e: Exception) {
            400 to mapOf("error" to mapOf("error_code" to "INVALID_REQUEST", "error_message" to "Bad request: ${e.message}"))
        }
        val bytes = reply?.let { JSONObject(it).toString().toByteArray() }
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes?.size?.toLong() ?: -1)
        bytes?.let { ex.responseBody.write(it) }
        ex.close()
    }

    private fun serve(ex: HttpExchange): Pair<Int, Map<String, Any?>?> {
        val body = ex.requestBody.readBytes().decodeToString().takeIf { it.isNotBlank() }?.let(::JSONObject)
        val acc = accounts[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
            ?: throw Fail(401, "AUTHENTICATION_FAILED", "Authentication failed using the given username and password.")
        val p = ex.requestURI.path.trim('/').split('/').drop(1)
        val route = ex.requestMethod + " " + p.mapIndexed { i, s -> if (i == 1 && s != "normal" || p.getOrNull(i - 1) in listOf("firewall_rule", "disk", "network")) "*" else s }.joinToString("/")
        val server by lazy { acc.servers[p[1]] ?: throw Fail(404, "SERVER_NOT_FOUND", "The server ${p[1]} does not exist.") }
        fun needState(s: String) { if (server.state != s) throw Fail(409, "SERVER_STATE_ILLEGAL", "The server is in state ${server.state}.") }
        return when (route) {
            "GET account" -> 200 to mapOf("account" to mapOf("username" to acc.username, "credits" to acc.credits, "currency" to "EUR"))
            "GET price" -> 200 to mapOf("prices" to plans.associateWith { mapOf("price" to price(it), "currency" to "EUR") })
            "GET server" -> 200 to mapOf("servers" to mapOf("server" to acc.servers.values.map { summary(it) }))
            "POST server" -> 202 to acc.detail(acc.create(body!!.getJSONObject("server")))
            "GET server/*" -> 200 to acc.detail(server)
            "PUT server/*" -> 200 to acc.detail(server.apply { modify(this, body!!.getJSONObject("server")) })
            "POST server/*/start" -> { needState("stopped"); server.state = "started"; server.startedAt = System.currentTimeMillis(); 200 to acc.detail(server) }
            "POST server/*/stop" -> { needState("started"); server.state = "stopped"; 200 to acc.detail(server) }
            "POST server/*/restart" -> { needState("started"); server.startedAt = System.currentTimeMillis(); 200 to acc.detail(server) }
            "DELETE server/*" -> {
                needState("stopped")
                val withStorages = "storages=1" in ex.requestURI.query.orEmpty().split('&')
                acc.storages.values.filter { it.server == server.uuid }.forEach { if (withStorages) acc.storages.remove(it.uuid) else it.server = null }
                acc.ips.removeAll { it.server == server.uuid }
                acc.servers.remove(server.uuid)
                204 to null
            }
            "GET server/*/stats/cpu" -> 200 to stats("cpu", "percentage", server, mapOf("core_number" to cores(server.plan), "state" to server.state,
                "uptime_seconds" to if (server.state == "started") (System.currentTimeMillis() - server.startedAt) / 1000 else 0))
            "GET server/*/stats/disk/*" -> 200 to stats("disk", p[4], server, mapOf("storage" to acc.storages.values.filter { it.server == server.uuid }
                .map { mapOf("uuid" to it.uuid, "title" to it.title, "size_bytes" to it.size * 1073741824L) }))
            "GET server/*/stats/network/*" -> 200 to stats("network", p[4], server, mapOf("interface" to acc.ips.filter { it.server == server.uuid }
                .map { mapOf("address" to it.address, "family" to it.family, "access" to "public") }))
            "GET server/*/firewall_rule" -> 200 to mapOf("firewall_rules" to mapOf("firewall_rule" to server.firewall.mapIndexed { i, r -> r.put("position", i + 1) }))
            "POST server/*/firewall_rule" -> {
                val rule = body!!.getJSONObject("firewall_rule")
                server.firewall += rule
                201 to mapOf("firewall_rule" to rule.put("position", server.firewall.size))
            }
            "DELETE server/*/firewall_rule/*" -> {
                val i = p[3].toInt() - 1
                if (i !in server.firewall.indices) throw Fail(404, "FIREWALL_RULE_NOT_FOUND", "The firewall rule ${p[3]} does not exist.")
                server.firewall.removeAt(i)
                204 to null
            }
            "GET storage", "GET storage/normal" -> 200 to mapOf("storages" to mapOf("storage" to acc.storages.values.map { s ->
                mapOf("uuid" to s.uuid, "title" to s.title, "size" to s.size, "type" to "normal", "state" to "online", "tier" to s.tier,
                    "zone" to s.zone, "servers" to mapOf("server" to listOfNotNull(s.server)))
            }))
            "DELETE storage/*" -> {
                val s = acc.storages[p[1]] ?: throw Fail(404, "STORAGE_NOT_FOUND", "The storage ${p[1]} does not exist.")
                if (s.server != null) throw Fail(409, "STORAGE_ATTACHED", "The storage is attached to server ${s.server}.")
                acc.storages.remove(s.uuid)
                204 to null
            }
            "GET ip_address" -> 200 to mapOf("ip_addresses" to mapOf("ip_address" to acc.ips.map { ip(it) }))
            "POST ip_address" -> {
                val req = body!!.getJSONObject("ip_address")
                val family = req.getString("family")
                if (family != "IPv4" && family != "IPv6") throw Fail(400, "IP_ADDRESS_FAMILY_INVALID", "The family $family is invalid.")
                val owner = acc.servers[req.getString("server")] ?: throw Fail(404, "SERVER_NOT_FOUND", "The server ${req.getString("server")} does not exist.")
                201 to mapOf("ip_address" to ip(acc.assign(family, owner.uuid)))
            }
            "DELETE ip_address/*" -> {
                if (!acc.ips.removeAll { it.address == p[1] }) throw Fail(404, "IP_ADDRESS_NOT_FOUND", "The IP address ${p[1]} does not exist.")
                204 to null
            }
            else -> throw Fail(404, "NOT_FOUND", "No such resource: $route")
        }
    }

    private fun Account.create(s: JSONObject): Server {
        val plan = checkPlan(s.getString("plan"))
        val server = Server(UUID.randomUUID().toString(), s.getString("hostname"), s.getString("title"), s.getString("zone"), plan, 5900 + handedOut)
        val devices = s.getJSONObject("storage_devices").getJSONArray("storage_device")
        for (i in 0 until devices.length()) {
            val d = devices.getJSONObject(i)
            val storage = Storage(UUID.randomUUID().toString(), d.getString("title"), d.getInt("size"), d.optString("tier", "maxiops"), server.zone, server.uuid)
            storages[storage.uuid] = storage
        }
        servers[server.uuid] = server
        assign("IPv4", server.uuid)
        assign("IPv6", server.uuid)
        return server
    }

    private fun Account.assign(family: String, server: String): Ip {
        val n = ++handedOut
        val address = if (family == "IPv4") "127.${n shr 16 and 255}.${n shr 8 and 255}.${n and 255}" else "fd00::${n.toString(16)}"
        return Ip(address, family, server).also { ips += it }
    }

    private fun modify(server: Server, s: JSONObject) {
        fun str(k: String) = if (s.isNull(k)) null else s.getString(k)
        str("hostname")?.let { server.hostname = it }
        str("title")?.let { server.title = it }
        str("plan")?.let { server.plan = checkPlan(it) }
        str("remote_access_password")?.let { server.vncPassword = it }
        str("remote_access_enabled")?.let { server.vnc = it }
        if (server.vnc == "yes" && server.vncPassword == null) server.vncPassword = UUID.randomUUID().toString().take(8)
    }

    private fun checkPlan(plan: String) = plan.takeIf { it in plans } ?: throw Fail(400, "PLAN_INVALID", "The plan $plan does not exist.")

    private fun cores(plan: String) = plan.split('-')[1].substringBefore('x').toInt()

    private fun memoryGb(plan: String) = plan.split('-')[2].removeSuffix("GB").toInt()

    /**
     * Prices come from a formula, not UpCloud's price list. DEV-2xCPU-4GB gives round((2×6 +
     * 4×3.5) × 10) / 100 = 2.6, and a PREMIUM plan multiplies by 15 instead of 10.
     */
    private fun price(plan: String) = Math.round((cores(plan) * 6 + memoryGb(plan) * 3.5) * (if (plan.startsWith("PREMIUM")) 15 else 10)) / 100.0

    private fun summary(s: Server) = mapOf("uuid" to s.uuid, "title" to s.title, "hostname" to s.hostname, "zone" to s.zone, "plan" to s.plan,
        "state" to s.state, "core_number" to cores(s.plan), "memory_amount" to memoryGb(s.plan) * 1024)

    private fun ip(ip: Ip) = mapOf("address" to ip.address, "access" to "public", "family" to ip.family, "server" to ip.server,
        "part_of_plan" to if (ip.family == "IPv4") "yes" else "no", "ptr_record" to "${ip.address.replace(':', '-').replace('.', '-')}.example.invalid")

    private fun Account.detail(s: Server) = mapOf("server" to summary(s) + mapOf(
        "remote_access_enabled" to s.vnc, "remote_access_type" to "vnc", "remote_access_password" to s.vncPassword,
        "ip_addresses" to mapOf("ip_address" to ips.filter { it.server == s.uuid }.map { ip(it) - "server" }),
        "storage_devices" to mapOf("storage_device" to storages.values.filter { it.server == s.uuid }
            .map { mapOf("storage" to it.uuid, "title" to it.title, "size" to it.size, "tier" to it.tier, "type" to "disk") })
    ) + if (s.vnc == "yes") mapOf("remote_access_host" to http.address.address.hostAddress, "remote_access_port" to s.vncPort) else emptyMap())

    private fun stats(type: String, unit: String, s: Server, data: Map<String, Any?>) =
        mapOf("stats" to mapOf("server" to s.uuid, "type" to type, "unit" to unit) + data)

    companion object {
        private val instance by lazy { UpCloudApiStub().apply { start() } }

        /**
         * The one stand-in of this class loader, started on first use. Each call points the app at it
         * (system property upcloud.api.url, read by UpCloudClient when it makes a token's service).
         */
        fun shared(): UpCloudApiStub = instance.also { System.setProperty("upcloud.api.url", it.baseUrl) }
    }
}
