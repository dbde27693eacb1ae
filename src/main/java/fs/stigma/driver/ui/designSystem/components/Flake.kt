/*
 * Holds the parameters of one flake, fixed at construction and read-only afterwards.
 */
package fs.stigma.driver.ui.designSystem.components

private class Flake(
  val x: Float,
  val y: Float,
  val size: Float,
  val alpha: Float,
  val soft: Boolean,
  val speed: Float,
  val phase: Float,
  val amp: Float,
)
