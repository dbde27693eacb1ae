/*
 * Stores composable lambdas on a singleton object so each is built once and shared. Each lambda
 * renders one button component of this package with fixed labels, drawable resources and empty
 * click handlers.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import fs.stigma.driver.R

public object ComposableSingletonsButtonKt {
  /**
   * Shows both FlashlightButton states side by side, true first and then false, separated by a 16
   * dp spacer.
   */
  internal val flashlightButtonsSample: @Composable () -> Unit = {
    Row {
      FlashlightButton(true, {})
      Spacer(Modifier.width(16.dp))
      FlashlightButton(false, {})
    }
  }

  internal val filledButtonSample: @Composable () -> Unit = {
    StigmaFilledButton("Текст", {})
  }

  internal val outlinedButtonSample: @Composable () -> Unit = {
    StigmaOutlinedButton("Закрыть", {})
  }

  internal val textButtonSample: @Composable () -> Unit = {
    StigmaTextButton("Указать URL сервера", {})
  }

  internal val iconButtonSample: @Composable () -> Unit = {
    StigmaIconButton(painterResource(R.drawable.ic_unlock_btn), {})
  }

  /**
   * The arrow drawable is passed with a 90 degree rotation through iconModifier.
   */
  internal val textWithIconButtonSample: @Composable () -> Unit = {
    StigmaTextWithIconButton(
      "Назад",
      painterResource(R.drawable.ic_arrow),
      {},
      iconModifier = Modifier.rotate(90f)
    )
  }

  /**
   * Passes 2 and 3, followed by three empty callbacks, to TutorialTextButtonRow.
   */
  internal val tutorialButtonRowSample: @Composable () -> Unit = {
    TutorialTextButtonRow(2, 3, {}, {}, {})
  }
}
