/*
 * Embeds a CameraX PreviewView in Compose at a fixed height. It gives the caller a surface
 * provider that forwards each surface request to that view, so a Preview use case can render into
 * it.
 */
package fs.stigma.driver.ui.designSystem.components

import android.view.ViewGroup
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun CameraPreview(
    modifier: Modifier = Modifier,
    height: Dp = 255.dp,
    onSurfaceProviderReady: (Preview.SurfaceProvider) -> Unit,
) {
    val density = LocalDensity.current

  AndroidView(
        factory = { context ->
          PreviewView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    with(density) { height.roundToPx() }
                )
                scaleType = PreviewView.ScaleType.FIT_CENTER
                implementationMode = PreviewView.ImplementationMode.COMPATIBLE
                clipToOutline = true
            }
        },
        modifier = modifier.height(height),
        update = { previewView ->
          onSurfaceProviderReady(object : Preview.SurfaceProvider {
                override fun onSurfaceRequested(request: SurfaceRequest) {
                    previewView.surfaceProvider.onSurfaceRequested(request)
                }
            })
        }
    )
}
