/*
 * Turns each camera frame into an ML Kit input image, scans it, and passes the first barcode's
 * display value, or an error marker, to the callback. Each path closes the ImageProxy, which
 * CameraX needs before it delivers the next frame.
 */
package fs.stigma.driver.ui.utils.camera

import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class QRCodeAnalyser(val callback: (String?, errorText: String) -> Unit) : ImageAnalysis.Analyzer {
    // The scanner is built once for all frames and reads only QR and Code 128.
    private val options = BarcodeScannerOptions.Builder()
        .setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_CODE_128)
        .build()

    private val scanner = BarcodeScanning.getClient(options)

    @ExperimentalGetImage
    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        mediaImage?.let {
            try {
                val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)
                scanner.process(image)
                    .addOnSuccessListener { barcodes ->
                        barcodes.take(1).firstOrNull()?.let { barcode ->
                            callback(barcode.displayValue, "")
                        }
                    }
                    .addOnCompleteListener {
                        // Runs after success or failure, so the frame is held until scanning ends;
                        // a failed task reports nothing.
                        imageProxy.close()
                    }
            } catch (e: Exception) {
                imageProxy.close()
                callback(null, "SCAN_ERROR")
            }
        } ?: imageProxy.close()
    }
}
