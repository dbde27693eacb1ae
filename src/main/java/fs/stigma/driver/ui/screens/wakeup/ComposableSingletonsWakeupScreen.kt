/*
 * Holds a composable lambda that renders WakeupScreen with a new ComponentActivity, a PN01 built
 * on a second new activity, and two empty callbacks.
 */
package fs.stigma.driver.ui.screens.wakeup

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import ru.taltatia.nfc.pn01.PN01

object ComposableSingletonsWakeupScreenKt {
    internal val wakeupScreenSample: @Composable (() -> Unit) =
        @Composable {
            val activity = ComponentActivity()
            WakeupScreen(PN01(ComponentActivity()), activity, {}, {})
        }
}
