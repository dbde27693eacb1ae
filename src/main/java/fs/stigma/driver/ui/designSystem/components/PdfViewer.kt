/*
 * Shows the PDF bundled in the app's assets at a fixed path using the library's Compose viewer,
 * and calls onReady when the viewer reports it is ready.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.rajat.pdfviewer.PdfRendererView
import com.rajat.pdfviewer.compose.PdfRendererViewCompose
import com.rajat.pdfviewer.util.PdfSource

@Composable
fun PdfViewerScreen(
    onReady: () -> Unit
) {

    val pdfSource = PdfSource.PdfSourceFromAsset(assetName = "guides/user_manual.pdf")

    // Keyed on onReady, the adapter lambda stays the same across recompositions and drops the
    // PdfRendererView argument.
    val callback: (PdfRendererView) -> Unit = remember(onReady) { { _ -> onReady() } }

    PdfRendererViewCompose(
        source = pdfSource,
        onReady = callback
    )
}
