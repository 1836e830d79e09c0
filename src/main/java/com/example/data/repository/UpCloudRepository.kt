/*
 * Exposes account, pricing, server, firewall, storage and IP operations as suspend methods of one
 * class. Each method runs a package-level function on the IO dispatcher and returns that
 * function's Result. Arguments come in from the caller and are reordered where the callee expects
 * a different order. The class holds no state of its own.
 */
package com.example.data.repository

import com.example.data.model.AccountInfo
import com.example.data.model.FirewallRuleDefinition
import com.example.data.model.FirewallRuleItem
import com.example.data.model.IpAddressDetail
import com.example.data.model.PriceItem
import com.example.data.model.RemoteAccessDetails
import com.example.data.model.ServerDetail
import com.example.data.model.ServerSummary
import com.example.data.model.StorageItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each method moves its API call onto Dispatchers.IO, so a caller on the main thread is not
 * blocked during the request, and hands back that call's Result unchanged. Several callees take
 * their arguments in a different order from the method that calls them.
 */
class UpCloudRepository {

    /**
     * testTokenInContext has a distinct name, so it needs no package prefix to keep it from
     * resolving to this member.
     */
    suspend fun testToken(token: String): Result<AccountInfo> = withContext(Dispatchers.IO) {
        testTokenInContext(token)
    }

    suspend fun getAccount(token: String): Result<AccountInfo> = withContext(Dispatchers.IO) {
        // The package prefix is required: an unqualified getAccount(token) would match this
        // member's own signature and call it again endlessly instead of the package-level
        // function.
        com.example.data.repository.getAccount(token)
    }

    suspend fun getPrices(token: String): Result<Map<String, PriceItem>> = withContext(Dispatchers.IO) {
        // As with getAccount, the prefix keeps this call from resolving to the enclosing member;
        // other prefixed calls below rely on it wherever their arguments would also fit the
        // member.
        com.example.data.repository.getPrices(token)
    }

    suspend fun listServers(token: String): Result<List<ServerSummary>> = withContext(Dispatchers.IO) {
        com.example.data.repository.listServers(token)
    }

    suspend fun getServerDetails(token: String, uuid: String): Result<ServerDetail> = withContext(Dispatchers.IO) {
        com.example.data.repository.getServerDetails(token, uuid)
    }

    suspend fun createServer(
        token: String,
        planId: String,
        zoneId: String,
        hostname: String,
        title: String,
        storageUuid: String,
        storageSize: Int,
        authType: String,
        rootPassword: String,
        sshPublicKey: String?,
        customScript: String?
    ): Result<ServerDetail> = withContext(Dispatchers.IO) {
        // The top-level createServer takes authType and sshPublicKey ahead of zoneId, unlike this
        // signature. Most arguments are Strings, so a swapped pair still compiles; check each one
        // by position against the callee.
        com.example.data.repository.createServer(token, authType, sshPublicKey, zoneId, title, hostname, planId, storageUuid, storageSize, rootPassword, customScript)
    }

    suspend fun stopServer(token: String, uuid: String, isHard: Boolean): Result<ServerDetail> = withContext(Dispatchers.IO) {
        // stopServerInContext has its own name and takes the arguments in this method's order.
        stopServerInContext(token, uuid, isHard)
    }

    suspend fun restartServer(token: String, uuid: String, isHard: Boolean): Result<ServerDetail> = withContext(Dispatchers.IO) {
        // This call is left unqualified yet is not recursive: arguments typed (String, Boolean,
        // String) do not fit this member, so resolution passes over it to a function taking isHard
        // before uuid.
        restartServer(token, isHard, uuid)
    }

    suspend fun renameServer(token: String, uuid: String, newName: String): Result<ServerDetail> = withContext(Dispatchers.IO) {
        // newName goes ahead of uuid here; both are Strings, so the compiler would not flag them
        // exchanged.
        com.example.data.repository.renameServer(token, newName, uuid)
    }

    suspend fun resizeServer(token: String, uuid: String, newPlan: String): Result<ServerDetail> = withContext(Dispatchers.IO) {
        // Unlike renameServer, uuid and the new plan keep this method's order.
        com.example.data.repository.resizeServer(token, uuid, newPlan)
    }

    suspend fun deleteServer(token: String, uuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        com.example.data.repository.deleteServer(token, uuid)
    }

    suspend fun cleanupOrphanStorages(token: String): Result<Int> = withContext(Dispatchers.IO) {
        // The Int in the Result comes straight from the callee; nothing here inspects or adjusts
        // it.
        com.example.data.repository.cleanupOrphanStorages(token)
    }

    suspend fun getConsoleDetails(token: String, uuid: String): Result<RemoteAccessDetails> = withContext(Dispatchers.IO) {
        com.example.data.repository.getConsoleDetails(token, uuid)
    }

    suspend fun modifyServerVnc(token: String, uuid: String, enabled: Boolean, password: String?): Result<ServerDetail> = withContext(Dispatchers.IO) {
        // This call is unqualified like restartServer: the argument types do not fit this member's
        // (String, String, Boolean, String?) parameters, so it cannot call itself; uuid is passed
        // last.
        modifyServerVnc(token, enabled, password, uuid)
    }

    suspend fun listFirewallRules(token: String, uuid: String): Result<List<FirewallRuleItem>> = withContext(Dispatchers.IO) {
        com.example.data.repository.listFirewallRules(token, uuid)
    }

    suspend fun createFirewallRule(token: String, uuid: String, rule: FirewallRuleDefinition): Result<Unit> = withContext(Dispatchers.IO) {
        // rule precedes uuid; the FirewallRuleDefinition in second place keeps this call from
        // matching the member.
        createFirewallRule(token, rule, uuid)
    }

    suspend fun deleteFirewallRule(token: String, uuid: String, position: Int): Result<Unit> = withContext(Dispatchers.IO) {
        // No range check on position happens here; it is passed on as received.
        com.example.data.repository.deleteFirewallRule(token, uuid, position)
    }

    suspend fun listStorage(token: String): Result<List<StorageItem>> = withContext(Dispatchers.IO) {
        com.example.data.repository.listStorage(token)
    }

    suspend fun listIpAddresses(token: String): Result<List<IpAddressDetail>> = withContext(Dispatchers.IO) {
        com.example.data.repository.listIpAddresses(token)
    }

    suspend fun assignIp(token: String, uuid: String, family: String): Result<Unit> = withContext(Dispatchers.IO) {
        // family is passed before uuid; as both are Strings, a swap would compile silently.
        com.example.data.repository.assignIp(token, family, uuid)
    }

    suspend fun deleteIpAddress(token: String, ipAddressOrUuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        com.example.data.repository.deleteIpAddress(token, ipAddressOrUuid)
    }

    suspend fun getStats(token: String, uuid: String, type: String): Result<String> = withContext(Dispatchers.IO) {
        // type precedes uuid in this call, the reverse of this method's parameter order.
        com.example.data.repository.getStats(token, type, uuid)
    }
}
