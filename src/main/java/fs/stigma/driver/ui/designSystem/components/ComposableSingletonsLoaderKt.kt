/*
 * Keeps a column-scoped loading body and three lambdas that call the package's loader composables
 * on a singleton object. updateLoaderContent stacks a spinner, a medium-weight heading and a
 * centered note, with spacers between them. The other fields call StigmaLoader,
 * StigmaSendCommandLoader and StigmaUpdateLoader with default arguments.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import fs.stigma.driver.R

public object ComposableSingletonsLoaderKt {
  /**
   * The receiver is ColumnScope, so this lambda can only be invoked with a ColumnScope receiver,
   * such as inside a Column, which lays its children out vertically.
   */
  internal val updateLoaderContent: @Composable ColumnScope.() -> Unit = {
    CircularProgressIndicator(
      modifier = Modifier.size(48.dp),
      color = MaterialTheme.colorScheme.primary,
      trackColor = MaterialTheme.colorScheme.primaryContainer
    )
    Spacer(Modifier.height(32.dp))
    Text(
      text = stringResource(R.string.updating),
      color = MaterialTheme.colorScheme.onSurface,
      style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
    )
    Spacer(Modifier.height(16.dp))
    Text(
      text = stringResource(R.string.dont_close_app),
      color = MaterialTheme.colorScheme.onSurface,
      textAlign = TextAlign.Center,
      style = MaterialTheme.typography.bodyLarge
    )
  }

  internal val loaderSample: @Composable () -> Unit = {
    StigmaLoader()
  }

  internal val sendCommandLoaderSample: @Composable () -> Unit = {
    StigmaSendCommandLoader()
  }

  internal val updateLoaderSample: @Composable () -> Unit = {
    StigmaUpdateLoader()
  }
}
