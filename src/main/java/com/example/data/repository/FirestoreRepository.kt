/*
 * Keeps a signed-in user's cloud data in Firestore and exposes it as live lists and
 * Result-returning writes. Accounts live under users/{uid}/accounts and server passwords under
 * users/{uid}/passwords. Password entries are also copied into token_vault/{SHA-256 of a
 * token}/passwords, keyed by server UUID. Observers map live snapshot streams into entity lists
 * and drop documents that fail to map. Writers await each Firestore task in turn, log failures and
 * wrap the outcome in Result. Every call scoped to users/{uid} first reads the current Firebase
 * Auth uid, while the token-vault observer and the bulk sync need only a token.
 */
package com.example.data.repository

import android.content.Context
import android.util.Log
import com.example.R
import com.example.data.model.UpCloudAccountEntity
import com.example.data.model.VPSPasswordEntity
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.snapshots
import java.security.MessageDigest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.tasks.await

/**
 * The context serves only to read the database id from a string resource when no db is passed; the
 * application context is used so no shorter-lived context is held.
 */
class FirestoreRepository(
    context: Context,
    val db: FirebaseFirestore = FirebaseFirestore.getInstance(
        context.applicationContext.getString(R.string.firestore_database_id)
    )
) {
    /**
     * currentUser is read on every call through requireUserId, so sign-in state is checked per
     * call rather than once at construction.
     */
    val auth = Firebase.auth

    private fun requireUserId(): String {
        // Inside the try blocks below this exception becomes a Result.failure; inside the observe
        // flows it is thrown to whoever collects the flow.
        return auth.currentUser?.uid ?: throw IllegalStateException("User must be signed in with Google to access Cloud Storage")
    }

    // ==========================================
    // AUTH ACCOUNTS CLOUD COLLECTION
    // ==========================================
    fun observeAccounts(): Flow<List<UpCloudAccountEntity>> = flow {
        // Runs when the flow is collected, not when observeAccounts is called, so a sign-out
        // before collection still fails here.
        val userId = requireUserId()
        emitAll(
            db.collection("users").document(userId).collection("accounts").snapshots().map { snapshot ->
                snapshot.documents.mapNotNull { doc ->
                    try {
                        // Missing string fields become empty strings, a missing isDefault becomes
                        // false, and timestamps stay null when absent.
                        UpCloudAccountEntity(
                            id = doc.id,
                            userId = doc.getString("userId") ?: "",
                            name = doc.getString("name") ?: "",
                            token = doc.getString("token") ?: "",
                            isDefault = doc.getBoolean("isDefault") ?: false,
                            createdAt = doc.getTimestamp("createdAt"),
                            updatedAt = doc.getTimestamp("updatedAt")
                        )
                    } catch (e: Exception) {
                        // getString and the other typed getters throw when a field holds another
                        // type; such a document is skipped so the rest of the list is still
                        // emitted.
                        null
                    }
                }
            }
        )
    }

    /**
     * Returns the id Firestore generates for the new account document.
     */
    suspend fun saveAccount(name: String, token: String, isDefault: Boolean): Result<String> {
        return try {
            val userId = requireUserId()
            val accountsRef = db.collection("users").document(userId).collection("accounts")
            
            // If this is set as default, make other accounts non-default
            if (isDefault) {
                // All accounts are read so any existing default can be cleared; each update is
                // awaited before the new document is added, so the new default is written after
                // the old flags are cleared.
                val existingAccounts = accountsRef.get().await()
                for (doc in existingAccounts.documents) {
                    if (doc.getBoolean("isDefault") == true) {
                        doc.reference.update(
                            mapOf(
                                "isDefault" to false,
                                "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
                            )
                        ).await()
                    }
                }
            }
            
            // Name and token are trimmed before storing; both timestamps are filled in by the
            // server.
            val data = mapOf(
                "userId" to userId,
                "name" to name.trim(),
                "token" to token.trim(),
                "isDefault" to isDefault,
                "createdAt" to com.google.firebase.firestore.FieldValue.serverTimestamp(),
                "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
            )
            val docRef = accountsRef.add(data).await()
            Result.success(docRef.id)
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Failed to save account", e)
            Result.failure(e)
        }
    }

    /**
     * Rewrites isDefault on every account so exactly the matching id is true; for accounts A, B, C
     * and accountId B the result is A false, B true, C false, and an id matching none leaves all
     * of them false.
     */
    suspend fun setDefaultAccount(accountId: String): Result<Unit> {
        return try {
            val userId = requireUserId()
            val accountsRef = db.collection("users").document(userId).collection("accounts")
            val allAccounts = accountsRef.get().await()
            
            db.batch().let { batch ->
                for (doc in allAccounts.documents) {
                    batch.update(doc.reference, 
                        mapOf(
                            "isDefault" to (doc.id == accountId),
                            "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
                        )
                    )
                }
                // The batch commits all updates together, so readers never see two defaults from
                // this call.
                batch.commit().await()
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Failed to set default account", e)
            Result.failure(e)
        }
    }

    /**
     * Deletes only the account document itself; password entries are not touched here.
     */
    suspend fun deleteAccount(accountId: String): Result<Unit> {
        return try {
            val userId = requireUserId()
            db.collection("users").document(userId).collection("accounts").document(accountId).delete().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Failed to delete account", e)
            Result.failure(e)
        }
    }

    // ==========================================
    // PASSWORD VAULT CLOUD REFERENCE
    // ==========================================
    fun hashToken(token: String): String {
        // The token is trimmed first, so " abc " and "abc" reach the same vault document.
        val digest = MessageDigest.getInstance("SHA-256")
        val hashedBytes = digest.digest(token.trim().toByteArray(Charsets.UTF_8))
        // Each of the 32 digest bytes becomes two lowercase hex digits, giving a 64-character
        // document id.
        return hashedBytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Same mapping rules as observeAccounts; a missing authType defaults to "password".
     */
    fun observePasswords(): Flow<List<VPSPasswordEntity>> = flow {
        val userId = requireUserId()
        emitAll(
            db.collection("users").document(userId).collection("passwords").snapshots().map { snapshot ->
                snapshot.documents.mapNotNull { doc ->
                    try {
                        VPSPasswordEntity(
                            id = doc.id,
                            userId = doc.getString("userId") ?: "",
                            accountName = doc.getString("accountName") ?: "",
                            serverUuid = doc.getString("serverUuid") ?: "",
                            hostname = doc.getString("hostname") ?: "",
                            password = doc.getString("password") ?: "",
                            authType = doc.getString("authType") ?: "password",
                            sshPublicKey = doc.getString("sshPublicKey") ?: "",
                            sshPrivateKey = doc.getString("sshPrivateKey") ?: "",
                            createdAt = doc.getTimestamp("createdAt"),
                            updatedAt = doc.getTimestamp("updatedAt")
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
            }
        )
    }

    /**
     * Needs no signed-in user, only the token; a blank token emits one empty list and completes
     * without touching Firestore.
     */
    fun observeTokenPasswords(token: String): Flow<List<VPSPasswordEntity>> = flow {
        if (token.isBlank()) {
            emit(emptyList())
            return@flow
        }
        val tokenHash = hashToken(token)
        // collect runs until the collector cancels, emitting one freshly mapped list per snapshot.
        db.collection("token_vault").document(tokenHash).collection("passwords").snapshots().collect { snapshot ->
            val list = snapshot.documents.mapNotNull { doc ->
                try {
                    // userId holds the literal "token_vault" to mark entries that come from the
                    // vault rather than from a user collection.
                    VPSPasswordEntity(
                        id = doc.id,
                        userId = "token_vault",
                        accountName = doc.getString("accountName") ?: "",
                        serverUuid = doc.getString("serverUuid") ?: doc.id,
                        hostname = doc.getString("hostname") ?: "",
                        password = doc.getString("password") ?: "",
                        authType = doc.getString("authType") ?: "password",
                        sshPublicKey = doc.getString("sshPublicKey") ?: "",
                        sshPrivateKey = doc.getString("sshPrivateKey") ?: "",
                        createdAt = doc.getTimestamp("createdAt"),
                        updatedAt = doc.getTimestamp("updatedAt")
                    )
                } catch (e: Exception) {
                    null
                }
            }
            emit(list)
        }
    }

    /**
     * Upserts the user's entry keyed by serverUuid, then mirrors it into the vault of the given
     * token when one is present.
     */
    suspend fun savePassword(
        accountName: String,
        serverUuid: String,
        hostname: String,
        password: String,
        token: String? = null,
        authType: String = "password",
        sshPublicKey: String = "",
        sshPrivateKey: String = ""
    ): Result<Unit> {
        return try {
            val userId = requireUserId()
            val passwordsRef = db.collection("users").document(userId).collection("passwords")
            
            // Only documents whose serverUuid field equals the argument count as existing.
            val existingDocs = passwordsRef.whereEqualTo("serverUuid", serverUuid).get().await()
            
            // With no match a new document is added with both timestamps; otherwise the existing
            // one is updated.
            if (existingDocs.isEmpty) {
                val data = mapOf(
                    "userId" to userId,
                    "accountName" to accountName,
                    "serverUuid" to serverUuid,
                    "hostname" to hostname,
                    "password" to password,
                    "authType" to authType,
                    "sshPublicKey" to sshPublicKey,
                    "sshPrivateKey" to sshPrivateKey,
                    "createdAt" to com.google.firebase.firestore.FieldValue.serverTimestamp(),
                    "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
                )
                passwordsRef.add(data).await()
            } else {
                // Only the first match is updated; createdAt, userId and serverUuid keep their
                // stored values.
                val doc = existingDocs.documents.first()
                doc.reference.update(
                    mapOf(
                        "accountName" to accountName,
                        "hostname" to hostname,
                        "password" to password,
                        "authType" to authType,
                        "sshPublicKey" to sshPublicKey,
                        "sshPrivateKey" to sshPrivateKey,
                        "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
                    )
                ).await()
            }
            
            // sync token vault
            if (!token.isNullOrBlank()) {
                // If this vault write fails after the user document was written, the Result is
                // still a failure.
                val tokenHash = hashToken(token)
                // The merge option keeps fields of an existing vault entry that this map does not
                // set.
                db.collection("token_vault").document(tokenHash)
                    .collection("passwords").document(serverUuid).set(
                        mapOf(
                            "serverUuid" to serverUuid,
                            "password" to password,
                            "hostname" to hostname,
                            "accountName" to accountName,
                            "authType" to authType,
                            "sshPublicKey" to sshPublicKey,
                            "sshPrivateKey" to sshPrivateKey,
                            "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
                        ),
                        com.google.firebase.firestore.SetOptions.merge()
                    ).await()
            }
            
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Failed to save password", e)
            Result.failure(e)
        }
    }

    /**
     * Writes each local entry into the token's vault without requiring sign-in; a blank token
     * returns success(0) at once.
     */
    suspend fun syncLocalPasswordsToTokenVault(token: String, passwords: List<VPSPasswordEntity>): Result<Int> {
        if (token.isBlank()) return Result.success(0)
        return try {
            val tokenHash = hashToken(token)
            var count = 0
            for (p in passwords) {
                // Entries without a server UUID have no vault document id, so they are skipped;
                // three entries with one blank UUID give a count of 2.
                if (p.serverUuid.isBlank()) continue
                db.collection("token_vault").document(tokenHash)
                    .collection("passwords").document(p.serverUuid).set(
                        mapOf(
                            "serverUuid" to p.serverUuid,
                            "password" to p.password,
                            "hostname" to p.hostname,
                            "accountName" to p.accountName,
                            "authType" to p.authType,
                            "sshPublicKey" to p.sshPublicKey,
                            "sshPrivateKey" to p.sshPrivateKey,
                            "updatedAt" to com.google.firebase.firestore.FieldValue.serverTimestamp()
                        ),
                        com.google.firebase.firestore.SetOptions.merge()
                    ).await()
                // The first failed write stops the loop and returns a failure, while entries
                // already written stay in place.
                count++
            }
            Result.success(count)
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Failed to sync passwords to token vault", e)
            Result.failure(e)
        }
    }

    /**
     * Removes a password in three steps: by document id, by matching serverUuid, and from the
     * vault of every token given.
     */
    suspend fun deletePassword(passwordId: String, serverUuid: String?, tokens: List<String>): Result<Unit> {
        return try {
            val userId = requireUserId()
            val passwordsRef = db.collection("users").document(userId).collection("passwords")
            
            // Delete by document ID when one is given
            if (passwordId.isNotBlank()) {
                passwordsRef.document(passwordId).delete().await()
            }
            
            // Also delete documents matching the server UUID, falling back to the password ID
            val targetUuid = if (!serverUuid.isNullOrBlank()) serverUuid else passwordId
            // When both ids are blank, nothing at all is deleted and the call still succeeds.
            if (targetUuid.isNotBlank()) {
                val existingDocs = passwordsRef.whereEqualTo("serverUuid", targetUuid).get().await()
                for (doc in existingDocs.documents) {
                    doc.reference.delete().await()
                }
                
                // Only the most recent vault exception is kept; earlier ones are overwritten.
                var vaultError: Exception? = null
                for (t in tokens) {
                    if (t.isBlank()) continue
                    try {
                        val tHash = hashToken(t)
                        db.collection("token_vault").document(tHash).collection("passwords").document(targetUuid).delete().await()
                    } catch (e: Exception) {
                        // The other tokens are still tried; the failure is reported after them
                        vaultError = e
                    }
                }
                // Rethrowing here lets the outer catch log it and return a failure, but only after
                // every token has been tried.
                vaultError?.let { throw it }
            }
            
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Failed to delete password", e)
            Result.failure(e)
        }
    }

    /**
     * User documents are deleted before the vault entry, so a failing query or delete leaves the
     * vault untouched.
     */
    suspend fun deletePasswordByServerUuid(serverUuid: String, token: String?): Result<Unit> {
        return try {
            val userId = requireUserId()
            db.collection("users").document(userId).collection("passwords")
                .whereEqualTo("serverUuid", serverUuid).get().await().documents.forEach { doc ->
                    doc.reference.delete().await()
                }
            
            if (!token.isNullOrBlank()) {
                val tokenHash = hashToken(token)
                db.collection("token_vault").document(tokenHash).collection("passwords").document(serverUuid).delete().await()
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Failed to delete password by serverUuid", e)
            Result.failure(e)
        }
    }

    /**
     * Clears the whole user password collection, then every token's vault collection.
     */
    suspend fun deleteAllPasswords(tokens: List<String>): Result<Unit> {
        return try {
            val userId = requireUserId()
            val passwordsRef = db.collection("users").document(userId).collection("passwords")
            
            // Delete all passwords in user's passwords collection
            val allDocs = passwordsRef.get().await()
            // Documents are deleted one at a time; a failure here returns before any vault cleanup
            // is attempted.
            for (doc in allDocs.documents) {
                doc.reference.delete().await()
            }
            
            // Clean token vault collections by resolving hashes
            var vaultError: Exception? = null
            for (t in tokens) {
                if (t.isBlank()) continue
                try {
                    val tHash = hashToken(t)
                    // Retrieve and delete all token vault password items
                    val allVaultDocs = db.collection("token_vault").document(tHash).collection("passwords").get().await()
                    for (doc in allVaultDocs.documents) {
                        doc.reference.delete().await()
                    }
                } catch (e: Exception) {
                    // The other tokens are still tried; the failure is reported after them
                    vaultError = e
                }
            }
            // As in deletePassword, the last vault error is reported only after all tokens have
            // been processed.
            vaultError?.let { throw it }
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("FirestoreRepo", "Failed to delete all passwords", e)
            Result.failure(e)
        }
    }
}
