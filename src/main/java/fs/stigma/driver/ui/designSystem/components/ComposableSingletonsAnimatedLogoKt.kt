/*
 * Keeps two composable lambdas on a singleton object: one calls Logo, the other AnimatedLogo, both
 * with default arguments.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.runtime.Composable

public object ComposableSingletonsAnimatedLogoKt {
  internal val logoSample: @Composable () -> Unit = {
    Logo()
  }

  internal val animatedLogoSample: @Composable () -> Unit = {
    AnimatedLogo()
  }
}
