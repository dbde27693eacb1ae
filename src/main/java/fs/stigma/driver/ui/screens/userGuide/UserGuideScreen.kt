/*
 * Renders a full-screen user guide: a header with a back button and title above a PDF viewer, with
 * a loader while the viewer gets ready. The loading flag starts true and is cleared only when the
 * viewer reports readiness through its callback. The back action is passed straight through to the
 * header's button, so this screen does no navigation itself.
 */
package fs.stigma.driver.ui.screens.userGuide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.BackButton
import fs.stigma.driver.ui.designSystem.components.PdfViewerScreen
import fs.stigma.driver.ui.designSystem.components.StigmaLoader
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

@Composable
fun UserGuideScreen(
    onBack: () -> Unit,
) {
    // Saved with rememberSaveable, so the flag survives configuration changes and activity
    // recreation; nothing here sets it back to true.
    var isLoading by rememberSaveable { mutableStateOf(true) }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
    ) {
        // Box stacks children in order, so the loader is drawn first and the column below is drawn
        // on top of it.
        if (isLoading) {
            StigmaLoader()
        }
        
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            UserGuideHeader(onBack)
            
            // If onReady is never invoked, isLoading stays true and the loader remains behind the
            // content.
            PdfViewerScreen(
                onReady = {
                    isLoading = false
                }
            )
        }
    }
}

@Composable
private fun UserGuideHeader(
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier.fillMaxWidth()
    ) {
        BackButton(
            onClick = onBack,
            modifier = Modifier.size(32.dp)
        )

        // Fixed 24dp gap between the 32dp back button and the title.
        Spacer(modifier = Modifier.width(24.dp))

        Text(
            text = stringResource(R.string.user_guide),
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Medium),
            color = MaterialTheme.colorScheme.secondary
        )
    }
}

/**
 * Renders only the header, in both light and dark themes, with a no-op back action.
 */
@PreviewLightDark
@Composable
private fun PreviewUserGuidHeader(){
    StigmaDriverTheme {
        UserGuideHeader(onBack = {})
    }
}
