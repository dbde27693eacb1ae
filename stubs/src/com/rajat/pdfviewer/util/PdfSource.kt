// Stand-in for PdfSource of later Pdf-Viewer releases (com.rajat.pdfviewer.util), because only
// Pdf-Viewer 2.1.1 is served and it has no PdfSource.
package com.rajat.pdfviewer.util

sealed class PdfSource {
    data class PdfSourceFromAsset(val assetName: String) : PdfSource()
}
