/*
 * Shows a single snackbar styled by a SnackbarType. On first composition it asks a locally
 * remembered SnackbarHostState to show the message, and the SnackbarHost draws a custom row with
 * the type's colors, border and icon while that request is active. The preview composes one
 * snackbar for each type.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

import kotlinx.coroutines.launch

@Composable
fun StigmaSnackbar(
    message: String,
    type: SnackbarType,
    modifier: Modifier = Modifier
) {
    // The host state is created per call site, so every StigmaSnackbar manages its own queue and
    // never shares one with other hosts.
    val snackbarState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the show request runs once when this enters composition. A later change to
    // message does not queue a new snackbar, although the visible Text reads message directly.
    LaunchedEffect(Unit) {
        scope.launch {
            snackbarState.showSnackbar(
                message = message,
            )
        }
    }

    // BottomCenter places the snackbar at the bottom of whatever space the caller's modifier
    // gives, inset 16dp on each side.
    Box(
        modifier = modifier.padding(horizontal = 16.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The content lambda ignores the snackbar data it receives and draws from this function's
        // own parameters instead.
        SnackbarHost(
            hostState = snackbarState,
        ) {
            // Clip and border use the same 4dp shape, so the background fill and the 1dp outline
            // share corners.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(4.dp))
                    .background(type.containerColor)
                    .border(
                        BorderStroke(
                            1.dp,
                            type.borderColor
                        ),
                        RoundedCornerShape(4.dp)
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // With a null contentDescription, accessibility services skip the icon and
                    // only the message text is announced.
                    Image(
                        painter = painterResource(id = type.iconId),
                        contentDescription = null,
                    )
                    Spacer(Modifier.width(10.dp))
                    Text(
                        text = message,
                        color = MaterialTheme.colorScheme.onBackground,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
}

@Preview
@Composable
private fun PreviewStigmaSnackbar() {
    StigmaDriverTheme {
        // Composes one snackbar for every SnackbarType entry, each with its own host state.
        SnackbarType.entries.forEach {
            StigmaSnackbar(
                message = "Snackbar message",
                type = it,
            )
        }
    }
}
