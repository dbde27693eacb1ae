package fs.stigma.driver.ui.utils.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.isGranted

@OptIn(ExperimentalPermissionsApi::class)
class PermissionManager(
    private val context: Context,
    private val permissionsState: MultiplePermissionsState
) {

    fun checkAndRequestAllPermissions() {
        permissionsState.launchMultiplePermissionRequest()
    }

    fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // The package URI makes the details screen open for this app.
            data = Uri.fromParts("package", context.packageName, null)
        }
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context needs to be an Activity.
        context.startActivity(intent)
    }

    fun isCameraGranted(): Boolean =
        permissionsState.permissions.find { it.permission == Manifest.permission.CAMERA }?.status?.isGranted == true

    /**
     * Either fine or coarse location being granted is enough.
     */
    fun isLocationGranted(): Boolean =
        permissionsState.permissions.any {
            (it.permission == Manifest.permission.ACCESS_FINE_LOCATION || it.permission == Manifest.permission.ACCESS_COARSE_LOCATION)
                    && it.status.isGranted
        }

    /**
     * Any one granted permission whose name contains BLUETOOTH counts, whichever set the SDK level
     * requested.
     */
    fun isBluetoothGranted(): Boolean =
        permissionsState.permissions.any { it.permission.contains("BLUETOOTH") && it.status.isGranted }

    fun hasAllPermissions(): Boolean =
        permissionsState.allPermissionsGranted
}
