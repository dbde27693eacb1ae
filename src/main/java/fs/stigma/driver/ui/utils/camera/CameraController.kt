/*
 * Runs a back-camera session that feeds frames to a QR and Code 128 analyser and reports results,
 * flash support and errors through the constructor callbacks. start() fetches the camera provider
 * off the main thread, then builds the preview and analysis use cases and binds them inside a
 * coroutine that stays suspended until cancelled. The preview passes each surface request to
 * whichever provider setSurfaceProvider stored, so the view may attach before or after binding.
 * stop() cancels that coroutine, which unbinds the camera, and shuts down the analysis executor.
 */
package fs.stigma.driver.ui.utils.camera

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraController(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val onBarcodeScanned: (String) -> Unit,
    private val onFlashlightAvailable: (Boolean) -> Unit,
    private val onError: (String) -> Unit
) {
    /**
     * Created anew in each start(); the analyser runs on this single thread, and stop() shuts it
     * down.
     */
    private var cameraExecutor: ExecutorService? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var previewUseCase: Preview? = null
    private var imageAnalysisUseCase: ImageAnalysis? = null
    private var camera: Camera? = null
    /**
     * Read by the preview's first surface callback at each request, so it may still be null when
     * binding finishes.
     */
    private var currentSurfaceProvider: Preview.SurfaceProvider? = null

    /**
     * Work launched here runs on the main thread; only the provider lookup inside withContext
     * moves to IO.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun start() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        coroutineScope.launch {
            try {
                // get() blocks an IO thread, not the main one, until the camera provider is ready.
                cameraProvider = withContext(Dispatchers.IO) { ProcessCameraProvider.getInstance(context).get() }
                initCameraPreview()
                bindToCamera()
            } catch (e: Exception) {
                // stop() cancels the scope; that is no initialization failure.
                if (e is CancellationException) throw e
                onError("Ошибка инициализации камеры: ${e.message}")
            }
        }
    }

    private fun initCameraPreview() {
        previewUseCase = Preview.Builder().build()
        // If no provider has been set yet, the request is left unanswered here.
        previewUseCase?.setSurfaceProvider { newSurfaceRequest ->
            currentSurfaceProvider?.onSurfaceRequested(newSurfaceRequest)
        }
    }

    private suspend fun bindToCamera() {
        val cameraProvider = this.cameraProvider ?: return
        // Releases every use case bound through the process-wide provider before a new group is
        // bound.
        cameraProvider.unbindAll()

        // KEEP_ONLY_LATEST means a slow scan skips frames instead of queueing them.
        imageAnalysisUseCase = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        imageAnalysisUseCase?.setAnalyzer(
            cameraExecutor ?: Executors.newSingleThreadExecutor(),
            QRCodeAnalyser { barcodeValue, errorText ->
                when {
                    // An error text takes precedence over a value: (null, "SCAN_ERROR") calls
                    // onError, while ("ABC", "") calls onBarcodeScanned("ABC").
                    errorText.isNotEmpty() -> onError(errorText)
                    barcodeValue != null -> onBarcodeScanned(barcodeValue)
                }
            }
        )

        val useCaseGroup = UseCaseGroup.Builder()
            .addUseCase(previewUseCase!!)
            .addUseCase(imageAnalysisUseCase!!)
            .build()

        try {
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            camera = cameraProvider.bindToLifecycle(
                lifecycleOwner,
                cameraSelector,
                useCaseGroup
            )

            // The == true check turns a missing camera or cameraInfo into false.
            val hasFlash = camera?.cameraInfo?.hasFlashUnit() == true
            onFlashlightAvailable(hasFlash)

            // Suspends for as long as the scope lives; cancellation from stop() enters the catch
            // below.
            awaitCancellation()
        } catch (e: Throwable) {
            // Runs on a binding failure and on cancellation alike; the rethrow lets start() report
            // real errors and pass cancellation on.
            cameraProvider.unbindAll()
            camera = null
            throw e
        }
    }

    fun setSurfaceProvider(surfaceProvider: Preview.SurfaceProvider?) {
        currentSurfaceProvider = surfaceProvider
        // A null argument only clears the field; the preview keeps whichever surface callback it
        // last received.
        surfaceProvider?.let {
            previewUseCase?.setSurfaceProvider { request ->
                it.onSurfaceRequested(request)
            }
        }
    }

    fun toggleFlashlight() {
        camera?.let {
            // A torch state that is not yet known counts as off, so the call switches the torch
            // on.
            val isFlashlightOn = it.cameraInfo.torchState.value == TorchState.ON
            it.cameraControl.enableTorch(!isFlashlightOn)
        }
    }

    fun stop() {
        // The scope is cancelled for good, so a later start() on this instance launches nothing.
        coroutineScope.cancel()
        cameraExecutor?.shutdown()
        cameraProvider?.unbindAll()
        camera = null
    }
}
