/*
 * Collects shared Compose state for the splash: target bounds that start as null, a reveal flag
 * and the playback time.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/** Bounds of the elements the splash animation lands on. */
private class Targets {
    var icon by mutableStateOf<Rect?>(null)
    var title by mutableStateOf<Rect?>(null)
    /**
     * A plain array with four empty slots, not Compose state, so writing a card rect does not
     * trigger recomposition; reduceMotion is also plain.
     */
    val cards = arrayOfNulls<Rect?>(4)

    var revealed by mutableStateOf(false)

    /** Current playback time. */
    var time by mutableFloatStateOf(0f)
    var reduceMotion = false
}
