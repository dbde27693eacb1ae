/*
 * Stand-in for the platform PDF renderer, which Robolectric lacks on SDK 35 (PdfRenderer goes
 * through PdfProcessor to pdfium and libcore). A renderer is not rebuilt: these shadows count the
 * document's pages and hand out A4 pages that render as blank white sheets, so that the PDF viewer
 * and the user guide screen run their own code.
 */
package fs.stigma.driver

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileInputStream

@Implements(PdfRenderer::class)
class StandInPdfRenderer {
    @RealObject
    private lateinit var renderer: PdfRenderer
    private var pageCount = 0

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        pageCount = Regex("/Type\\s*/Page\\b").findAll(text).count()
    }

    @Implementation
    protected fun getPageCount() = pageCount

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        require(index in 0 until pageCount) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, renderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index)
        )
    }

    @Implementation
    protected fun close() {
    }
}

@Implements(PdfRenderer.Page::class)
class StandInPdfPage {
    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
    }

    @Implementation
    protected fun getWidth() = 595

    @Implementation
    protected fun getHeight() = 842

    @Implementation
    protected fun render(destination: Bitmap, clip: Rect?, transform: Matrix?, renderMode: Int) {
        destination.eraseColor(Color.WHITE)
    }

    @Implementation
    protected fun close() {
    }
}
