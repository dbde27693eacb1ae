/*
 * Lets a tap skip the splash by setting a shared Boolean state once the shared playback time has
 * passed the skip mark.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/** A tap skips the splash once playback has passed [DriverTimeline.SKIP_FROM]. */
internal class DriverFreezeSplashTapHandler(
    private val time: MutableFloatState,
    private val skip: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The time is read on each tap, so taps at or before 0.4 do nothing, and later taps only
        // ever set skip to true.
        detectTapGestures(onTap = {
            if (time.floatValue > DriverTimeline.SKIP_FROM) skip.value = true
        })
    }
}
