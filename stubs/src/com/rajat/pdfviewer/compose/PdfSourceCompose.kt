// Stand-in for the PdfRendererViewCompose(source, onReady) overload of later Pdf-Viewer releases,
// because only Pdf-Viewer 2.1.1 is served; it renders through 2.1.1's PdfRendererView.
package com.rajat.pdfviewer.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.rajat.pdfviewer.PdfRendererView
import com.rajat.pdfviewer.util.PdfSource
import java.io.File

@Composable
fun PdfRendererViewCompose(
    source: PdfSource,
    modifier: Modifier = Modifier,
    onReady: (PdfRendererView) -> Unit = {}
) {
    AndroidView(
        modifier = modifier,
        factory = { context ->
            PdfRendererView(context).apply {
                val file = when (source) {
                    is PdfSource.PdfSourceFromAsset -> File(context.cacheDir, source.assetName.substringAfterLast('/')).also { out ->
                        context.assets.open(source.assetName).use { input -> out.outputStream().use { input.copyTo(it) } }
                    }
                }
                initWithFile(file)
                onReady(this)
            }
        }
    )
}
