/*
 * Deletes each normal storage that has no attached servers and returns how many deletions
 * succeeded.
 */
package com.example.data.repository

import com.example.data.remote.HumanReadableError
import com.example.data.remote.UpCloudClient

suspend fun cleanupOrphanStorages(token: String): Result<Int> {
    return try {
        val api = UpCloudClient.createWithToken(token)
        // Fetch normal storages
        val res = api.listNormalStorages()
        // A storage is orphaned when servers is null or its server list is empty; one with a
        // single attached server is kept.
        val orphanStorages = res.storages.storage.filter { 
            it.type == "normal" && (it.servers == null || it.servers.server.isEmpty())
        }
        
        var deletedCount = 0
        for (s in orphanStorages) {
            // Each delete is tried on its own, so three orphans where one delete fails yield 2,
            // not a failure.
            try {
                val delRes = api.deleteStorage(s.uuid)
                if (delRes.isSuccessful) {
                    deletedCount++
                }
            } catch (e: Exception) {
                // Ignore and continue
            }
        }
        Result.success(deletedCount)
    } catch (e: Exception) {
        Result.failure(Exception(HumanReadableError.parse(e)))
    }
}
