package fs.stigma.driver.ui.designSystem.components

import androidx.compose.runtime.Composable

/**
 * Fixed composable bodies held as fields, so each is created once and reused.
 */
public object `ComposableSingletonsAnimatedLogoKt` {
  internal val `lambda$_617429565`: @Composable () -> Unit = {
    Logo()
  }

  internal val `lambda$_1296458592`: @Composable () -> Unit = {
    AnimatedLogo()
  }
}
