/*
 * Wraps the Material 3 dropdown with 8 dp rounded corners and a zero default offset. The open
 * state stays with the caller, who must set expanded to false in onDismiss to close it.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

@Composable
fun StigmaDropdownMenu(
    expanded: Boolean,
    content: @Composable () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 0.dp),
) {
  DropdownMenu(
    expanded = expanded,
    onDismissRequest = onDismiss,
    modifier = modifier,
    offset = offset,
    shape = RoundedCornerShape(8.dp),
  ) {
    content()
  }
}
