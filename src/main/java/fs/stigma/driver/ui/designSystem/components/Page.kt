/*
 * Shows an error state: a centered column with an attention icon, a title and a hint that data
 * could not be loaded, and a button that calls back to the caller to retry. The page holds no
 * state of its own; only onUpdate and the modifier come from outside.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

@Composable
fun NotFoundPage(
    onUpdate: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The background is chained onto the caller's modifier. Centering only takes visible effect if
    // the caller gives the column a size, since a Column otherwise wraps its content.
    Column(
        modifier = modifier.background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A null contentDescription makes the icon decorative for accessibility services, because
        // the texts below carry the message.
        Image(painter = painterResource(R.drawable.ic_attention), contentDescription = null)
        Spacer(modifier = Modifier.height(32.dp))
        Text(
            text = stringResource(R.string.can_not_load_data),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Medium)
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.retry_later),
            color = MaterialTheme.colorScheme.onBackground,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(modifier = Modifier.height(90.dp))
        // The button only forwards onUpdate, so the caller decides what a retry does.
        StigmaTextButton(
            text = stringResource(R.string.update),
            onClick = onUpdate,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium)
        )
    }
}

@Preview
@Composable
private fun PreviewNotFoundPage() {
    // The preview needs the theme because every color and text style here is read from
    // MaterialTheme.
    StigmaDriverTheme {
        NotFoundPage(
            onUpdate = {}
        )
    }
}
