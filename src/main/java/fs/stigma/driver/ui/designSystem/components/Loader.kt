/*
 * Supplies three loading indicators built on Compose Material3: a full-screen centered spinner, a
 * spinner with a waiting-for-command caption, and a dialog that wraps the captioned spinner. The
 * dialog variant reuses the captioned loader, so any change to that layout shows in both places.
 * Each preview wraps its loader in StigmaDriverTheme so the theme colors and typography resolve.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

@Composable
fun StigmaLoader() {
    // fillMaxSize with the opaque theme background hides whatever lies behind, leaving only the
    // centered spinner visible.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.colorScheme.primaryContainer
        )
    }
}

@Composable
fun StigmaSendCommandLoader(
    modifier: Modifier = Modifier
) {
    // The caller's modifier applies to the Column only, so the spinner and caption center within
    // whatever width the caller gives it.
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator(
            color = MaterialTheme.colorScheme.primary,
            trackColor = MaterialTheme.colorScheme.primaryContainer
        )
        // Fixed 32dp gap between the spinner and its caption.
        Spacer(modifier = Modifier.height(32.dp))
        Text(
            text = stringResource(R.string.waiting_sending_command),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
    }
}

@Composable
fun StigmaUpdateLoader(
    modifier: Modifier = Modifier
) {
    // Dismiss requests run an empty lambda, so this code does not react to them.
    StigmaDialog(
        onDismissRequest = {},
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // fillMaxWidth stretches the column across the dialog so both children center in the full
        // width.
        StigmaSendCommandLoader(modifier = Modifier.fillMaxWidth())
    }
}

@Composable
@Preview
private fun PreviewStigmaLoader() {
    // The theme wrapper supplies the MaterialTheme values that the loader reads.
    StigmaDriverTheme {
        StigmaLoader()
    }
}

@Composable
@Preview
private fun PreviewStigmaSendCommandLoader() {
    StigmaDriverTheme {
        StigmaSendCommandLoader()
    }
}

@Composable
@Preview
private fun PreviewStigmaUpdateLoader() {
    StigmaDriverTheme {
        StigmaUpdateLoader()
    }
}
