package com.example

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.example.util.AppUpdateManager
import com.google.firebase.Firebase
import com.google.firebase.firestore.firestore
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Update announcement, admin panel and donation page, from the top bar (issue 9). */
@RunWith(RobolectricTestRunner::class)
class UpdateAdminDonationTest {
    /**
     * Order 0, so the user and the UpCloud account exist before the reset rule and the activity
     * run.
     */
    @get:Rule(order = 0)
    val standIns = StandIns()

    /** Each test starts with the built-in release unread, the default PIN, no announcement in Firestore, notifications allowed. */
    @get:Rule(order = 1)
    val fresh = object : ExternalResource() {
        override fun before() {
            // commit returns only once the write is done, so the activity launched by the order-2
            // rule reads empty preferences.
            standIns.app.getSharedPreferences("app_update_prefs", Context.MODE_PRIVATE).edit().clear().commit()
            // With the "latest" document gone, the update dialog has only the built-in release
            // until a test publishes one.
            Firebase.firestore.collection("app_announcements").document("latest").delete().result
            // Both the badge test and the admin test read posted notifications, so the app must be
            // allowed to post them.
            shadowOf(standIns.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    @get:Rule(order = 2)
    val rule = createAndroidComposeRule<MainActivity>()


    /** The unread badge sits inside the update button, so only the unmerged tree shows its tag. */
    private fun badge() = rule.onNodeWithTag("update_badge", useUnmergedTree = true)

    private fun enterPin(pin: String) {
        // performTextReplacement overwrites the field instead of appending, so a second attempt in
        // the same dialog does not join the PINs together.
        rule.onNodeWithTag("admin_pin_input").performTextReplacement(pin)
        rule.onNodeWithText("Masuk").performClick()
    }

    /**
     * Collects the title of every notification the shadow manager holds; a notification without a
     * title shows up as the text "null".
     */
    private fun notificationTitles() = shadowOf(standIns.app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    @Test
    fun newReleaseShowsTheBadgeNotificationAndDialogAndReadingItClearsTheBadge() {
        // After the reset, the built-in release counts as unread, so the badge and a notification
        // titled with a rocket emoji and the release title should already be present.
        val release = AppUpdateManager.LATEST_RELEASE
        badge().assertExists()
        assertTrue(notificationTitles().contains("🚀 ${release.title}"))

        rule.onNodeWithContentDescription("Pembaruan").performClick()
        rule.onNodeWithText(release.title).assertExists()
        // The built-in release has no "Unduh" button, unlike the published announcement in a later
        // test, which carries a download URL.
        rule.onNodeWithText("Unduh").assertDoesNotExist()
        rule.onNodeWithText("Tutup").performClick()
        // Closing the dialog marks the release as read, which removes the badge.
        badge().assertDoesNotExist()
        // Read stays read after the screen is built again
        rule.activityRule.scenario.recreate()
        // Waiting for the title confirms the recreated screen is composed; otherwise the badge
        // check below could pass against an empty tree.
        rule.onNodeWithTag("app_title").assertExists()
        badge().assertDoesNotExist()
    }

    @Test
    fun wrongPinIsRefusedTheRightOneOpensThePanelAndAChangedPinTakesEffect() {
        // Three clicks on the title open the PIN dialog here; the later steps and tests open it
        // with a long click, so both gestures are covered.
        rule.onNodeWithTag("app_title").performTouchInput { click(); click(); click() }
        // 4321 is wrong at this point, because the default PIN accepted two steps below is 9988.
        enterPin("4321")
        rule.onNodeWithText("PIN salah, akses ditolak.").assertExists()
        rule.onNodeWithText("Panel Admin").assertDoesNotExist()
        enterPin("9988")
        rule.onNodeWithText("Panel Admin").assertExists()

        // The new-PIN field, its button and the test button lie below the visible area, so each is
        // scrolled into view before use.
        rule.onNodeWithTag("admin_new_pin_input").performScrollTo().performTextInput("4321")
        rule.onNodeWithText("Simpan PIN").performScrollTo().performClick()
        rule.onNodeWithText("Kirim Tes Notifikasi").performScrollTo().performClick()
        assertTrue(notificationTitles().contains("🔔 Tes Notifikasi Admin • KILLER VPN"))
        rule.onNodeWithContentDescription("Kembali").performClick()
        rule.onNodeWithTag("app_title").performTouchInput { longClick() }
        // After the change, both the old default 9988 and 123456 must be refused, each showing the
        // error text.
        listOf("9988", "123456").forEach { enterPin(it); rule.onNodeWithText("PIN salah, akses ditolak.").assertExists() }
        enterPin("4321")
        rule.onNodeWithText("Panel Admin").assertExists()
    }

    @Test
    fun publishedAnnouncementLandsInFirestoreAndTheUpdateDialogShowsIt() {
        // The random suffix makes the version unique, so the read-back cannot match an
        // announcement from an earlier run.
        val version = "v9." + UUID.randomUUID().toString().take(8)
        rule.onNodeWithTag("app_title").performTouchInput { longClick() }
        enterPin("9988")
        mapOf(
            "admin_version_input" to version, "admin_title_input" to "Rilis $version", "admin_date_input" to "1 Mei 2027",
            "admin_description_input" to "Perbaikan kecil", "admin_highlights_input" to "Lebih cepat\nLebih rapi",
            "admin_url_input" to "https://unduh.example/app.apk"
        ).forEach { (tag, text) -> rule.onNodeWithTag(tag).performScrollTo().performTextInput(text) }
        // Publishing writes to Firestore asynchronously, so the next step waits up to 15 seconds
        // for the success text.
        rule.onNodeWithText("Publikasikan").performScrollTo().performClick()
        rule.waitForText("Berhasil Dipublikasikan", 15_000)

        // single throws unless the collection holds a document with the id "latest".
        val doc = Firebase.firestore.collection("app_announcements").get().result.documents.single { it.id == "latest" }
        // Reads the three fields in one pass with doc::getString, in the same order as the
        // expected list.
        assertEquals(listOf(version, "Rilis $version", "https://unduh.example/app.apk"), listOf("version", "title", "download_url").map(doc::getString))
        // The two-line highlights text is stored as a list, split at the newline.
        assertEquals(listOf("Lebih cepat", "Lebih rapi"), doc.get("highlights"))

        // A fresh start takes it from Firestore's snapshot listener
        rule.activityRule.scenario.recreate()
        // After recreate the announcement arrives through the snapshot listener, so the dialog's
        // title is waited for instead of asserted at once.
        rule.onNodeWithContentDescription("Pembaruan").performClick()
        rule.waitForText("Rilis $version", 15_000)
        // Each highlight is shown with a "• " prefix.
        rule.onNodeWithText("• Lebih rapi").assertExists()
        rule.onNodeWithText("Unduh").assertExists()
    }

    @Test
    fun donationPageOpensFromTheTopBarAndTakesATypedAmount() {
        rule.onNodeWithContentDescription("Donasi").performClick()
        rule.onNodeWithText("Nominal Bebas").performScrollTo().performClick()
        rule.onNodeWithTag("donation_amount_input").performScrollTo().performTextInput("75000")
        // The typed 75000 is shown with a dot as the thousands separator: "Rp 75.000".
        rule.onNodeWithText("Total donasi: Rp 75.000").assertExists()
    }
}
