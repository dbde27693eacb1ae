/*
 * Maps a time to a value eased from one number to another across a start-to-end window.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.animation.core.Easing

private class Track(
    val start: Float,
    val end: Float,
    val from: Float,
    val to: Float,
    val easing: Easing
) {
    fun at(t: Float): Float {
        // Clamped progress: with start 1, end 2 and t 1.5, p is 0.5; earlier times give from and
        // later times give to.
        val p = ((t - start) / (end - start)).coerceIn(0f, 1f)
        return from + (to - from) * easing.transform(p)
    }
}
