package com.example.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.data.model.VPSPasswordEntity
import com.example.stubs.google.StandInGoogleAccountProvider
import com.google.firebase.Firebase
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each test signs in its own user (Robolectric keeps the stand-in store between tests). */
@RunWith(RobolectricTestRunner::class)
class FirestoreRepositoryTest {
    /**
     * Built once per test instance on the application context.
     */
    private val repository = FirestoreRepository(ApplicationProvider.getApplicationContext<Context>())

    private fun signIn(sub: String) = runBlocking {
        // The id token is made from an account whose email and name come from sub, with "test" as
        // the client id; the sign-in is awaited before the test goes on.
        val idToken = StandInGoogleAccountProvider.idToken(StandInGoogleAccountProvider.Account(sub, "$sub@mail.example", sub), "test")
        Firebase.auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).await()
    }

    @Test
    fun accountsKeepOneDefaultAndAreDeleted() = runBlocking {
        signIn("accounts-user")
        // The padded name and token are stored trimmed.
        val first = repository.saveAccount(" Utama ", " token-1 ", isDefault = true).getOrThrow()
        val second = repository.saveAccount("Kedua", "token-2", isDefault = false).getOrThrow()
        val third = repository.saveAccount("Ketiga", "token-3", isDefault = true).getOrThrow()
        var accounts = repository.observeAccounts().first()
        // Saving a third account as default leaves it as the only default.
        assertEquals(listOf(third), accounts.filter { it.isDefault }.map { it.id })
        assertEquals("Utama" to "token-1", accounts.single { it.id == first }.let { it.name to it.token })

        // setDefaultAccount moves the default back to the first account.
        repository.setDefaultAccount(first).getOrThrow()
        accounts = repository.observeAccounts().first()
        assertEquals(listOf(first), accounts.filter { it.isDefault }.map { it.id })

        repository.deleteAccount(second).getOrThrow()
        assertEquals(setOf(first, third), repository.observeAccounts().first().map { it.id }.toSet())

        Firebase.auth.signOut()
        // With no user signed in, a save fails.
        assertTrue(repository.saveAccount("Lain", "token-4", isDefault = false).isFailure)
    }

    @Test
    fun passwordSavedTwiceIsUpdatedInPlaceAndSyncedToTheTokenVault() = runBlocking {
        signIn("passwords-user")
        // The first save is not unwrapped; the second save for the same serverUuid replaces it, so
        // one entry remains.
        repository.savePassword("Akun", "uuid-1", "web-1", "lama", token = "vault-token-a")
        repository.savePassword("Akun", "uuid-1", "web-baru", "baru", token = "vault-token-a").getOrThrow()
        val saved = repository.observePasswords().first().single()
        assertEquals(listOf("uuid-1", "web-baru", "baru"), listOf(saved.serverUuid, saved.hostname, saved.password))
        // The saved entry carries a generated id and a creation time.
        assertTrue(saved.id.isNotBlank() && saved.createdAt != null)
        // The vault for the token used in the save holds the updated password.
        val vault = repository.observeTokenPasswords("vault-token-a").first().single()
        assertEquals("uuid-1" to "baru", vault.serverUuid to vault.password)

        val local = listOf(saved, VPSPasswordEntity(serverUuid = ""), VPSPasswordEntity(serverUuid = "uuid-2", password = "dua"))
        // Of the three local entries, the one with a blank serverUuid is not synced, giving a
        // count of 2.
        assertEquals(2, repository.syncLocalPasswordsToTokenVault("vault-token-b", local).getOrThrow())
        val synced = repository.observeTokenPasswords("vault-token-b").first()
        assertEquals(mapOf("uuid-1" to "baru", "uuid-2" to "dua"), synced.associate { it.serverUuid to it.password })
    }

    @Test
    fun deletingOneThenAllPasswordsClearsTheTokenVaultToo() = runBlocking {
        signIn("delete-user")
        repository.savePassword("Akun", "uuid-a", "a", "pa", token = "vault-token-c").getOrThrow()
        repository.savePassword("Akun", "uuid-b", "b", "pb", token = "vault-token-c").getOrThrow()
        val first = repository.observePasswords().first().single { it.serverUuid == "uuid-a" }

        // deletePassword takes the entry id, its serverUuid and the vault tokens, and removes the
        // entry from both places.
        repository.deletePassword(first.id, first.serverUuid, listOf("vault-token-c")).getOrThrow()
        assertEquals(listOf("uuid-b"), repository.observePasswords().first().map { it.serverUuid })
        assertEquals(listOf("uuid-b"), repository.observeTokenPasswords("vault-token-c").first().map { it.serverUuid })

        // deleteAllPasswords empties both the user's list and the vault for each token given.
        repository.deleteAllPasswords(listOf("vault-token-c")).getOrThrow()
        assertTrue(repository.observePasswords().first().isEmpty())
        assertTrue(repository.observeTokenPasswords("vault-token-c").first().isEmpty())
    }
}
