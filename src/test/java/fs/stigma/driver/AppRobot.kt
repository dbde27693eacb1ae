package fs.stigma.driver

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.WindowManagerGlobal
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import fs.stigma.driver.ui.MainActivity
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Drives the real MainActivity as a user would: reads the screen's texts, taps, types, saves PNGs. */
@OptIn(ExperimentalTestApi::class)
class AppRobot(private val rule: ComposeTestRule) {
    var scenario: ActivityScenario<MainActivity>? = null

    /** Starts MainActivity on a phone with Bluetooth on and the run-time permissions granted. */
    fun launch(): AppRobot = apply {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitForIdle()
    }

    fun texts(): List<String> {
        rule.waitForIdle()
        return roots().flatMap(::tree).flatMap { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }) +
                node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "[$it]" }
        }
    }

    /** Waits until [text] is shown (part of a text), up to [millis] of app time. */
    fun waitFor(text: String, millis: Long = 15_000): AppRobot = apply {
        rule.waitUntil(millis) { texts().any { it.contains(text) } }
    }

    /** Taps the first node showing [text]; "#N" clicks the N-th clickable node of the topmost window. */
    fun tap(text: String): AppRobot = apply {
        if (text.startsWith("#")) {
            val clickable = tree(roots().last()).filter { SemanticsActions.OnClick in it.config }
            rule.runOnIdle { clickable[text.drop(1).toInt()].config[SemanticsActions.OnClick].action!!() }
        } else rule.onAllNodes(hasText(text, substring = true) and hasClickAction()).onFirst()
            .performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    fun type(label: String, value: String): AppRobot = apply {
        rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst()
            .performTextReplacement(value)
        rule.waitForIdle()
    }

    /** The root of each window, the activity's first and the topmost dialog's last. */
    private fun roots() = rule.onAllNodes(androidx.compose.ui.test.isRoot(), useUnmergedTree = true).fetchSemanticsNodes()

    /** [node] and all below it, in drawing order. */
    private fun tree(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::tree)

    fun png(file: File): File {
        rule.waitForIdle()
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The activity's window, then each dialog's window over it where it stands on screen.
            val windows = WindowManagerGlobal.getInstance()
            windows.viewRootNames.map { windows.getRootView(it) }.forEach { root ->
                val at = IntArray(2).also(root::getLocationOnScreen)
                canvas.save()
                canvas.translate(at[0].toFloat(), at[1].toFloat())
                root.draw(canvas)
                canvas.restore()
            }
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return file
    }

    private fun androidx.compose.ui.test.SemanticsNodeInteractionCollection.onFirst() = this[0]
}
