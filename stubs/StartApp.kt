// Stand-in for Android's launcher: Robolectric is the app's host here. Starts the backend stand-in,
// points the app at it, builds the real MainActivity, waits for the first screen, prints its texts
// and saves it as target/start-screen.png. Run by the README's start command.
package de.syrarix.kettlebelltracker.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import de.syrarix.kettlebelltracker.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        TrackerBackendStub().use { backend ->
            System.setProperty("tracker.api.url", backend.url)
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.waitUntil(10_000) {
                    compose.onRoot().fetchSemanticsNode().let { texts(it).any { t -> t.startsWith("Ziel:") } }
                }
                compose.waitForIdle()
                println("Screen texts:")
                texts(compose.onRoot().fetchSemanticsNode()).forEach { println("  $it") }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                println("Screenshot: target/start-screen.png")
            }
        }
    }

    private fun texts(node: androidx.compose.ui.semantics.SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }
}
