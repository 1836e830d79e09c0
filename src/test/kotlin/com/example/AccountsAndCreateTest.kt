/*
 * Drives MainActivity under Robolectric through the accounts tab, VPS creation and the password
 * vault, then checks results both on screen and in the repositories. Each class applies StandIns
 * at rule order 0 and the activity rule at order 1, so the prepared user, accounts and servers
 * exist before the activity starts. The file-level scrollTo and tap helpers wrap the
 * scroll-then-click pattern. Tests read Firestore through FirestoreRepository and UpCloud through
 * UpCloudRepository to confirm that a UI action reached storage. They often poll with waitUntil
 * because those writes land asynchronously.
 */
package com.example

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.data.repository.FirestoreRepository
import com.example.data.repository.UpCloudRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Scrolls the screen's list to [matcher]'s node (waiting until it is there). */
private fun AndroidComposeTestRule<*, *>.scrollTo(matcher: SemanticsMatcher) =
    waitUntil(20_000) { runCatching { onNode(hasScrollAction()).performScrollToNode(matcher) }.isSuccess }

/** Scrolls to [matcher]'s node and clicks it, after swiping away a snackbar, which covers the foot of the list. */
private fun AndroidComposeTestRule<*, *>.tap(matcher: SemanticsMatcher) {
    // The node may be off screen, so the helper scrolls first. Otherwise the click could land
    // outside the visible list.
    scrollTo(matcher)
    // A snackbar is recognised by its Dismiss action rather than its text, so any snackbar
    // matches.
    val dismiss = SemanticsMatcher.keyIsDefined(SemanticsActions.Dismiss)
    // The node count is checked first because onNode fails when nothing matches. A test without a
    // snackbar must pass straight to the click.
    if (onAllNodes(dismiss).fetchSemanticsNodes().isNotEmpty()) onNode(dismiss).performSemanticsAction(SemanticsActions.Dismiss)
    onNode(matcher).performClick()
}

/** Issue 7, Accounts tab: a signed-in user who has no UpCloud account yet; the stand-in's token holds web-1. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    /**
     * withUpCloudAccount = false leaves the signed-in user with no saved account, while the token
     * still reaches a server named web-1.
     */
    @get:Rule(order = 0)
    val standIns = StandIns(withUpCloudAccount = false, servers = listOf("web-1"))

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** The user's accounts in Firestore as (name, default). */
    private fun saved() = runBlocking { FirestoreRepository(standIns.app).observeAccounts().first() }.map { it.name to it.isDefault }.toSet()

    /** The top bar shows [name]'s credits (its data is loaded) and its row in the list is marked active. */
    private fun assertActive(name: String, credits: String) {
        // The top bar joins the account name and its credits to two decimals, e.g. "Akun Baru •
        // Saldo: 125.50 EUR".
        rule.waitForText("$name • Saldo: $credits EUR")
        // All three conditions must hold on the same node, so a selected row of another account or
        // an unselected row with this name does not pass.
        rule.scrollTo(hasText(name) and hasText("AKTIF") and isSelected())
    }

    @Test
    fun addingAnAccountChecksItsTokenThenListsItAndLoadsItsServers() {
        rule.onNodeWithTag("tab_accounts").performClick()
        rule.onNodeWithTag("account_name_input").performTextInput("Akun Baru")
        rule.onNodeWithTag("account_token_input").performTextInput("token-salah")
        rule.tap(hasText("Simpan Akun"))
        // The error appears and saved() is still empty, showing that no account is written before
        // its token is checked.
        rule.waitForText("Token tidak valid atau tidak dapat terhubung ke UpCloud")
        assertEquals(emptySet<Any>(), saved())

        // Replacement clears "token-salah" rather than appending the valid token to it.
        rule.onNodeWithTag("account_token_input").performTextReplacement(standIns.token)
        rule.tap(hasText("Simpan Akun"))
        // The first saved account becomes active and, as saved() shows, default.
        assertActive("Akun Baru", "125.50")
        assertEquals(setOf("Akun Baru" to true), saved())
        rule.onNodeWithTag("tab_vps").performClick()
        rule.waitForText("web-1")
    }

    @Test
    fun switchingMakesAnAccountActiveAndDeletingItFallsBackToTheOther() {
        // Prefixing the token gives a second, distinct token. addAccount registers it with credits
        // 75.5, which the top bar shows as "75.50".
        val other = "other-" + standIns.token
        standIns.upCloud.addAccount(other, "siti", 75.5)
        // Both accounts are written directly before the activity's tabs are touched, with Utama as
        // default.
        runBlocking {
            FirestoreRepository(standIns.app).run {
                saveAccount("Utama", standIns.token, isDefault = true).getOrThrow()
                saveAccount("Kedua", other, isDefault = false).getOrThrow()
            }
        }
        rule.onNodeWithTag("tab_accounts").performClick()
        assertActive("Utama", "125.50")
        rule.tap(hasText("Kedua"))
        assertActive("Kedua", "75.50")
        // The default flag moves in Firestore after the switch, so the check polls rather than
        // asserting once.
        rule.waitUntil(20_000) { saved() == setOf("Utama" to false, "Kedua" to true) }

        // Deleting the active account makes the remaining one active and default again.
        rule.tap(hasContentDescription("Hapus akun Kedua"))
        assertActive("Utama", "125.50")
        rule.scrollTo(hasText("Akun UpCloud (1)"))
        rule.waitUntil(20_000) { saved() == setOf("Utama" to true) }
    }

    @Test
    fun switchingToAnAccountWhoseTokenUpCloudRefusesShowsTheReadableErrorAfterTheSwitchNote() {
        runBlocking {
            FirestoreRepository(standIns.app).run {
                saveAccount("Utama", standIns.token, isDefault = true).getOrThrow()
                // This token is never registered through addAccount, so switching to it fails
                // authentication.
                saveAccount("Ditolak", "unknown-" + standIns.token, isDefault = false).getOrThrow()
            }
        }
        rule.onNodeWithTag("tab_accounts").performClick()
        assertActive("Utama", "125.50")
        rule.tap(hasText("Ditolak"))
        // The switch note shows first, then the readable authentication error replaces it.
        rule.waitForText("Beralih ke akun 'Ditolak'...")
        rule.waitForText("Autentikasi gagal. Periksa kembali token API akun Anda.")
    }
}

/** Issue 7, VPS creation and the password vault: the user's account "Akun Utama" is active. */
@RunWith(RobolectricTestRunner::class)
class CreateVpsAndVaultTest {
    /**
     * The default StandIns starts with "Akun Utama" active and no servers.
     */
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /** The server uuids in the user's passwords and in the token's vault. */
    private fun stored() = runBlocking {
        // Returns a pair: the server uuids in the user's own passwords first, then those in the
        // token's vault.
        FirestoreRepository(standIns.app).run { observePasswords().first().map { it.serverUuid } to observeTokenPasswords(standIns.token).first().map { it.serverUuid } }
    }

    /**
     * Lists hostnames straight from UpCloud, so these checks do not depend on what the screen
     * shows.
     */
    private fun servers() = runBlocking { UpCloudRepository().listServers(standIns.token).getOrThrow() }.map { it.hostname }

    @Test
    fun blankHostnameIsRefusedThenDeployOpensTheNewServerAndItsPasswordIsInTheVault() {
        rule.waitForText("Akun Utama • Saldo: 125.50 EUR")
        rule.onNodeWithText("Deploy VPS").performClick()
        rule.onNodeWithContentDescription("Buat password acak").performScrollTo().performClick()
        rule.onNodeWithText("Deploy Sekarang").performScrollTo().performClick()
        // A blank hostname is rejected on the form. servers() staying empty shows that no create
        // request was sent.
        rule.onNodeWithText("Hostname wajib diisi").assertExists()
        assertEquals(emptyList<String>(), servers())

        // The generated password is read from the field's EditableText. It is compared later with
        // what the vault reveals.
        val password = rule.onNodeWithTag("create_password_input").fetchSemanticsNode().config[SemanticsProperties.EditableText].text
        rule.onNodeWithTag("create_hostname_input").performScrollTo().performTextInput("web-baru")
        rule.onNodeWithText("Deploy Sekarang").performScrollTo().performClick()
        // Creation gets a 30-second wait because the detail screen only opens after the server
        // exists.
        rule.waitForText("Ringkasan Server", 30_000)
        assertEquals(listOf("web-baru"), servers())

        // Back leaves the new server's detail screen so the tabs are reachable again.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithTag("tab_accounts").performClick()
        rule.tap(hasContentDescription("Tampilkan password web-baru"))
        rule.onNodeWithText(password).assertExists()
    }

    @Test
    fun vaultSyncsDeletesOneAndDeletesAll() {
        runBlocking {
            FirestoreRepository(standIns.app).run {
                // These passwords go only to the user's list. The sync below is what copies them
                // into the token's vault.
                savePassword("Akun Utama", "uuid-a", "alpha", "pa").getOrThrow()
                savePassword("Akun Utama", "uuid-b", "beta", "pb").getOrThrow()
            }
        }
        rule.onNodeWithTag("tab_accounts").performClick()
        rule.scrollTo(hasText("Vault Password VPS (2)"))
        rule.tap(hasText("Sinkronkan ke Vault"))
        rule.waitForText("2 password VPS berhasil disinkronkan ke Token Vault (Akun Utama)")
        // Sorted because the vault's order is not asserted.
        assertEquals(listOf("uuid-a", "uuid-b"), stored().second.sorted())

        rule.tap(hasContentDescription("Hapus password alpha"))
        rule.scrollTo(hasText("Vault Password VPS (1)"))
        // Deleting one password removes its uuid from both the user's list and the token's vault.
        rule.waitUntil(20_000) { stored() == (listOf("uuid-b") to listOf("uuid-b")) }

        rule.tap(hasText("Hapus Semua"))
        // "Hapus Semua" only opens a confirmation; nothing is deleted until this button is
        // clicked.
        rule.onNodeWithText("Ya, Hapus Semua").performClick()
        rule.scrollTo(hasText("Vault Masih Kosong"))
        rule.waitUntil(20_000) { stored() == (emptyList<String>() to emptyList<String>()) }
    }
}
