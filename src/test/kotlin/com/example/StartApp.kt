package com.example

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine (README, "Start"; not part of the test suite): the stand-ins come
 * up, MainActivity launches under Robolectric against them, signed out, and the screen it shows is
 * saved to target/start/1-start.png with its texts printed. The sign-in button is then pressed with
 * the stand-in Google account, whose UpCloud account holds one server, and the VPS tab is saved to
 * target/start/2-vps.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class StartApp {
    private val standIns = StandIns(signedIn = false, servers = listOf("web-demo-01"))

    @get:Rule(order = 0)
    val standInsRule = standIns

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Masuk dengan Google")).fetchSemanticsNodes().isNotEmpty() }
        show("1-start")
        rule.onNodeWithText("Masuk dengan Google").performClick()
        rule.waitUntil(20_000) { rule.onAllNodes(hasText("web-demo-01")).fetchSemanticsNodes().isNotEmpty() }
        show("2-vps")
    }

    private fun show(name: String) {
        val png = rule.savePng("start", name)
        println("== $png\n" + rule.visibleTexts().joinToString("\n") { "  $it" })
    }
}
