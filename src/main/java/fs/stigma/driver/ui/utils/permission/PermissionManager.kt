/*
 * Requests the app's camera, location and Bluetooth permissions from a composable and wraps their
 * shared state for later checks. rememberPermissionManager builds the permission list for the
 * running SDK, registers a result callback, fires one request on first composition and returns a
 * remembered PermissionManager over the same MultiplePermissionsState. The callback either reports
 * full success or passes on the denied permissions grouped by category, while the manager's
 * queries read the live per-permission statuses.
 */
package fs.stigma.driver.ui.utils.permission

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.MultiplePermissionsState
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState

@OptIn(ExperimentalPermissionsApi::class)
class PermissionManager(
    private val context: Context,
    private val permissionsState: MultiplePermissionsState
) {

    /**
     * Results arrive through the onPermissionsResult callback given in rememberPermissionManager,
     * not as a return value.
     */
    fun checkAndRequestAllPermissions() {
        permissionsState.launchMultiplePermissionRequest()
    }

    fun openAppSettings() {
        // Opens this app's system details page, where the user can change permissions by hand.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }

    fun isCameraGranted(): Boolean =
        permissionsState.permissions.find { it.permission == Manifest.permission.CAMERA }?.status?.isGranted == true

    /**
     * True if either fine or coarse location is granted, so approximate location alone passes.
     */
    fun isLocationGranted(): Boolean =
        permissionsState.permissions.any {
            (it.permission == Manifest.permission.ACCESS_FINE_LOCATION || it.permission == Manifest.permission.ACCESS_COARSE_LOCATION)
                    && it.status.isGranted
        }

    /**
     * Matches by substring, so on API 31+ it is enough for any one of SCAN, CONNECT or ADVERTISE
     * to be granted.
     */
    fun isBluetoothGranted(): Boolean =
        permissionsState.permissions.any { it.permission.contains("BLUETOOTH") && it.status.isGranted }

    fun hasAllPermissions(): Boolean =
        permissionsState.allPermissionsGranted
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun rememberPermissionManager(
    onAllPermissionsGranted: () -> Unit,
    onRequestPermissionRationale: (Map<String, List<String>>) -> Unit
): PermissionManager {
    val context = LocalContext.current

    val permissions = remember {
        buildList {
            add(Manifest.permission.CAMERA)
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
            // Android 12 split Bluetooth access into separate runtime permissions, and older
            // releases request the legacy pair instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(Manifest.permission.BLUETOOTH_SCAN)
                add(Manifest.permission.BLUETOOTH_CONNECT)
                add(Manifest.permission.BLUETOOTH_ADVERTISE)
            } else {
                add(Manifest.permission.BLUETOOTH)
                add(Manifest.permission.BLUETOOTH_ADMIN)
            }
        }
    }.distinct().toList()

    val permissionsState = rememberMultiplePermissionsState(
        permissions = permissions,
        onPermissionsResult = { result ->
            if (result.values.all { it }) {
                // An empty result also lands here, because all on an empty collection is true.
                onAllPermissionsGranted()
            } else {
                // For example, if camera is granted but both location permissions and
                // BLUETOOTH_SCAN are denied, the map becomes location to [FINE, COARSE] and
                // bluetooth to [BLUETOOTH_SCAN], with no camera key.
                val denied = result.filterNot { it.value }.keys
                val categorized = mutableMapOf<String, MutableList<String>>()

                denied.forEach { permission ->
                    when {
                        permission == Manifest.permission.CAMERA -> {
                            categorized.getOrPut("camera") { mutableListOf() }.add(permission)
                        }

                        permission.contains("LOCATION") || permission.contains("location") -> {
                            categorized.getOrPut("location") { mutableListOf() }.add(permission)
                        }

                        permission.contains("BLUETOOTH") || permission.contains("bluetooth") || permission.contains(
                            "NEARBY_WIFI"
                        ) -> {
                            categorized.getOrPut("bluetooth") { mutableListOf() }.add(permission)
                        }
                    }
                }
                onRequestPermissionRationale(categorized)
            }
        }
    )


    // Запрашиваем разрешения один раз при первой композиции
    val permissionsRequested = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // The remembered flag limits the request to one launch while this composable stays in
        // composition.
        if (!permissionsRequested.value) {
            permissionsState.launchMultiplePermissionRequest()
            permissionsRequested.value = true
        }
    }

    // Remembered without keys, so the manager keeps the first context and permissions state for
    // the whole composition.
    return remember { PermissionManager(context, permissionsState) }
}
