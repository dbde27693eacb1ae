/*
 * Stops the given camera controller when the Compose disposable effect returning this result
 * leaves composition.
 */
package fs.stigma.driver.ui.dialogs.scan

import androidx.compose.runtime.DisposableEffectResult
import fs.stigma.driver.ui.utils.camera.CameraController

class CameraStopOnDispose(
    private val cameraController: CameraController
) : DisposableEffectResult {
    override fun dispose() {
        cameraController.stop()
    }
}
