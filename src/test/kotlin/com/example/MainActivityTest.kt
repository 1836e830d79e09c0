/*
 * Covers how MainActivity starts and leaves a session: Google sign-in from AuthScreen with and
 * without a device account, a restored session that skips AuthScreen, sign-out, and tab switching
 * with back. Firebase.auth.currentUser is checked next to the UI, so each test shows the screen
 * and the auth state agree.
 */
package com.example

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.example.stubs.google.StandInGoogleAccountProvider
import com.google.firebase.Firebase
import com.google.firebase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app starts signed out: AuthScreen and its Google sign-in button. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * The StandIns instance is kept in a property as well as exposed as a rule so the test can
     * read standIns.user. signedIn = false means no session is restored at launch.
     */
    private val standIns = StandIns(signedIn = false)

    @get:Rule(order = 0)
    val standInsRule = standIns

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun failedSignInShowsItsErrorThenTheButtonSignsInToTheVpsTab() {
        rule.waitForText("Masuk dengan Google")
        // With no device account, the sign-in attempt fails and no Firebase user is created.
        StandInGoogleAccountProvider.deviceAccount = null
        rule.onNodeWithText("Masuk dengan Google").performScrollTo().performClick()
        rule.waitForText("Tidak ada akun Google yang tersedia di perangkat ini.")
        assertNull(Firebase.auth.currentUser)

        // The same button is retried after a device account appears, showing that a failed attempt
        // leaves the screen usable.
        StandInGoogleAccountProvider.deviceAccount = standIns.user
        rule.onNodeWithText("Masuk dengan Google").performScrollTo().performClick()
        // A successful sign-in loads the default account, shown by its credits line, and lands on
        // the VPS tab.
        rule.waitForText("Akun Utama • Saldo: 125.50 EUR")
        rule.onNodeWithTag("tab_vps").assertIsSelected()
        assertEquals(standIns.user.email, Firebase.auth.currentUser?.email)
    }
}

/** A restored session: the signed-in shell with its tabs. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val standIns = StandIns()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun restoredUserGoesStraightInAndSignOutReturnsToAuthScreen() {
        rule.onNodeWithTag("tab_vps").assertIsSelected()
        // Counting the matching nodes asserts that AuthScreen's button is absent without failing
        // on a lookup.
        assertEquals(0, rule.onAllNodes(hasText("Masuk dengan Google")).fetchSemanticsNodes().size)

        rule.onNodeWithTag("tab_accounts").performClick()
        // The sign-out button sits below the fold of the accounts list, so the test scrolls to it
        // first.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Keluar dari Akun Google"))
        rule.onNodeWithText("Keluar dari Akun Google").performClick()
        rule.waitForText("Masuk dengan Google")
        assertNull(Firebase.auth.currentUser)
    }

    @Test
    fun tabsSwitchAndBackReturnsToTheVpsTab() {
        rule.onNodeWithTag("tab_resources").performClick()
        rule.onNodeWithText("Cloud Resources").assertExists()
        rule.onNodeWithTag("tab_accounts").performClick()
        rule.onNodeWithText("Akun & Vault").assertExists()

        // Back from another tab returns to the VPS tab instead of closing the activity.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithTag("tab_vps").assertIsSelected()
        rule.onNodeWithText("UpCloud VPS").assertExists()
    }
}
