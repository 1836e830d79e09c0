package com.example

import android.app.Application
import android.content.Context
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.example.data.repository.FirestoreRepository
import com.example.stubs.google.StandInGoogleAccountProvider
import com.example.stubs.upcloud.UpCloudApiStub
import com.google.firebase.Firebase
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.auth
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager

/**
 * Puts the stand-ins in place before MainActivity starts (order it before the compose rule): the
 * UpCloud API stand-in with a fresh account token, the stand-in Google account provider registered
 * with Credential Manager, and a fresh Google user on the device. With [signedIn] that user is
 * already signed in to Firebase Auth (a restored session) and, with [withUpCloudAccount], has the
 * UpCloud account saved in Firestore, holding a started server for each of [servers] (hostnames).
 */
class StandIns(
    private val signedIn: Boolean = true,
    private val withUpCloudAccount: Boolean = true,
    private val servers: List<String> = emptyList()
) : ExternalResource() {
    val upCloud: UpCloudApiStub = UpCloudApiStub.shared()
    val token = "token-" + UUID.randomUUID()
    val user = UUID.randomUUID().toString().let { StandInGoogleAccountProvider.Account(it, "u$it@mail.example", "Pengguna Uji") }
    val app: Application = ApplicationProvider.getApplicationContext()
    /** Server uuid by hostname, for [servers]. */
    val serverUuids = mutableMapOf<String, String>()

    override fun before() {
        // Credential Manager then falls back to the provider named in a service's meta-data
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = "com.example.stubs.google.StandInGoogleAccountService"
            metaData = Bundle().apply { putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", StandInGoogleAccountProvider::class.java.name) }
        })
        StandInGoogleAccountProvider.deviceAccount = user
        upCloud.addAccount(token, "budi", 125.5)
        servers.forEach { serverUuids[it] = upCloud.addServer(token, it) }
        if (withUpCloudAccount) {
            signIn()
            runBlocking { FirestoreRepository(app).saveAccount("Akun Utama", token, isDefault = true).getOrThrow() }
        }
        if (!signedIn) Firebase.auth.signOut() else signIn()
    }

    fun signIn() {
        val idToken = StandInGoogleAccountProvider.idToken(user, app.getString(R.string.default_web_client_id))
        Firebase.auth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).result
    }
}

/** Waits until some node shows [text]. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, timeoutMs: Long = 20_000) =
    waitUntil(timeoutMs) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** The texts the screen shows, in order, from the semantics tree of every window. */
fun AndroidComposeTestRule<*, *>.visibleTexts(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/** Draws the activity's window into target/<dir>/<name>.png (needs @GraphicsMode(NATIVE)). */
fun AndroidComposeTestRule<*, MainActivity>.savePng(dir: String, name: String): File {
    waitForIdle()
    val view = activity.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    return File("target/$dir").apply { mkdirs() }.resolve("$name.png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
}
