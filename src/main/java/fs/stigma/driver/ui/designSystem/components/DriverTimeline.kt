/*
 * Groups the splash timeline marks as compile-time constants, from SNOW_START at 0.3 up to END at
 * 3.1.
 */
package fs.stigma.driver.ui.designSystem.components

/** Points on the splash animation timeline. */
object DriverTimeline {
  const val SKIP_FROM = 0.4f
  const val SNOW_START = 0.3f

  const val TRANSITION_START = 1.5f
  const val GLOW_BREATH_FROM = 1.3f
  const val LANDED = 2.45f
  const val END = 3.1f
}
