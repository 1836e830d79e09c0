package com.example.data.repository

import com.example.data.model.FirewallRuleDefinition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each method moves its UpCloudApi call onto Dispatchers.IO, so a caller on the main thread is not
 * blocked during the request, and hands back that call's Result unchanged. Several callees take
 * their arguments in a different order from the method that calls them.
 */
class UpCloudRepository {

    suspend fun testToken(token: String): Result<Unit> = withContext(Dispatchers.IO) {
        UpCloudApi.testToken(token)
    }

    suspend fun getAccount(token: String): Result<Pair<String, Double?>> = withContext(Dispatchers.IO) {
        UpCloudApi.getAccount(token)
    }

    suspend fun getPrices(token: String): Result<Map<String, PriceInfo>> = withContext(Dispatchers.IO) {
        UpCloudApi.getPrices(token)
    }

    suspend fun listServers(token: String): Result<List<ServerSummary>> = withContext(Dispatchers.IO) {
        UpCloudApi.listServers(token)
    }

    suspend fun getServerDetails(token: String, uuid: String): Result<ServerDetailsDto> = withContext(Dispatchers.IO) {
        UpCloudApi.getServerDetails(token, uuid)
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
        sshPublicKey: String,
        customScript: String
    ): Result<ServerDetailsDto> = withContext(Dispatchers.IO) {
        // UpCloudApi.createServer takes authType and sshPublicKey ahead of zoneId, unlike this
        // signature. Most arguments are Strings, so a swapped pair still compiles; check each one
        // by position against the callee.
        UpCloudApi.createServer(token, authType, sshPublicKey, zoneId, title, hostname, planId, storageUuid, storageSize, rootPassword, customScript)
    }

    suspend fun startServer(token: String, uuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        UpCloudApi.startServer(token, uuid)
    }

    suspend fun stopServer(token: String, uuid: String, isHard: Boolean): Result<Unit> = withContext(Dispatchers.IO) {
        UpCloudApi.stopServer(token, uuid, isHard)
    }

    suspend fun restartServer(token: String, uuid: String, isHard: Boolean): Result<Unit> = withContext(Dispatchers.IO) {
        // Here isHard goes before uuid, unlike the stopServer call above.
        UpCloudApi.restartServer(token, isHard, uuid)
    }

    suspend fun renameServer(token: String, uuid: String, newName: String): Result<ServerDetailsDto> = withContext(Dispatchers.IO) {
        // newName goes before uuid here, and both are Strings, so a swap still compiles.
        UpCloudApi.renameServer(token, newName, uuid)
    }

    suspend fun resizeServer(token: String, uuid: String, newPlan: String): Result<ServerDetailsDto> = withContext(Dispatchers.IO) {
        UpCloudApi.resizeServer(token, uuid, newPlan)
    }

    suspend fun deleteServer(token: String, uuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        UpCloudApi.deleteServer(token, uuid)
    }

    suspend fun cleanupOrphanStorages(token: String): Result<List<String>> = withContext(Dispatchers.IO) {
        UpCloudApi.cleanupOrphanStorages(token)
    }

    suspend fun getConsoleDetails(token: String, uuid: String): Result<ConsoleDetails> = withContext(Dispatchers.IO) {
        UpCloudApi.getConsoleDetails(token, uuid)
    }

    suspend fun modifyServerVnc(token: String, uuid: String, enabled: Boolean, password: String): Result<Unit> = withContext(Dispatchers.IO) {
        // enabled and password go before uuid; password and uuid are both Strings.
        UpCloudApi.modifyServerVnc(token, enabled, password, uuid)
    }

    suspend fun listFirewallRules(token: String, uuid: String): Result<List<FirewallRuleDto>> = withContext(Dispatchers.IO) {
        UpCloudApi.listFirewallRules(token, uuid)
    }

    suspend fun createFirewallRule(token: String, uuid: String, rule: FirewallRuleDefinition): Result<FirewallRuleDto> = withContext(Dispatchers.IO) {
        // rule goes before uuid in this callee.
        UpCloudApi.createFirewallRule(token, rule, uuid)
    }

    suspend fun deleteFirewallRule(token: String, uuid: String, position: Int): Result<Unit> = withContext(Dispatchers.IO) {
        UpCloudApi.deleteFirewallRule(token, uuid, position)
    }

    suspend fun listStorage(token: String): Result<List<StorageSummary>> = withContext(Dispatchers.IO) {
        UpCloudApi.listStorage(token)
    }

    suspend fun listIpAddresses(token: String): Result<List<IpAddressDto>> = withContext(Dispatchers.IO) {
        UpCloudApi.listIpAddresses(token)
    }

    suspend fun assignIp(token: String, uuid: String, family: String): Result<IpAddressDto> = withContext(Dispatchers.IO) {
        // family goes before uuid, and both are Strings, so a swap still compiles.
        UpCloudApi.assignIp(token, family, uuid)
    }

    suspend fun deleteIpAddress(token: String, ipAddressOrUuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        UpCloudApi.deleteIpAddress(token, ipAddressOrUuid)
    }

    suspend fun getStats(token: String, uuid: String, type: String): Result<ServerStatsDto> = withContext(Dispatchers.IO) {
        // type goes before uuid, and both are Strings.
        UpCloudApi.getStats(token, type, uuid)
    }
}
