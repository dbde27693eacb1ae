/*
 * Downloads an update package with the system DownloadManager and starts the package installer
 * once the file is in the public Downloads folder. downloadApk checks for a network and the
 * install-unknown-apps permission, enqueues the download, then starts two completion paths: a
 * BroadcastReceiver for ACTION_DOWNLOAD_COMPLETE and a coroutine that polls progress every 500 ms.
 * Each path sets Completed and calls installApk. Every stage is published through downloadStatus.
 * When the permission is missing, the update info is kept until the activity passes its result to
 * handleInstallPermissionResult, and cleanup unregisters the receiver.
 */
package fs.stigma.driver.data.network.utils.update

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.FileProvider
import fs.stigma.driver.data.network.error.AppError
import fs.stigma.driver.data.utils.preference.PreferenceManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UpdateManager(
    private val context: Context,
    private val preferenceManager: PreferenceManager
) {

    /**
     * Set only while the user is sent to grant the install permission, then consumed and cleared
     * by handleInstallPermissionResult.
     */
    private var _pendingUpdateInfo: AppVersionInfo? = null

    private val downloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    private val _downloadStatus =
        MutableStateFlow<DownloadStatus>(DownloadStatus.Idle)
    /**
     * Read-only view for observers; it stays Idle until downloadApk first runs.
     */
    val downloadStatus: StateFlow<DownloadStatus> = _downloadStatus.asStateFlow()

    private var downloadReceiver: BroadcastReceiver? = null
    /**
     * -1 means no active download; the polling loop runs while this differs from -1, and the
     * receiver matches incoming broadcast IDs against it.
     */
    private var downloadId: Long = -1

    fun downloadApk(updateInfo: AppVersionInfo, activity: Activity) {
        if (!isNetworkAvailable()) {
            _downloadStatus.value = DownloadStatus.Failed(AppError.NO_CONNECTION.message)
            return
        }

        // Nothing is enqueued here; the settings screen for this package opens, and the download
        // restarts from handleInstallPermissionResult with the saved info.
        if (!activity.packageManager.canRequestPackageInstalls()) {
            val intent = Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${activity.packageName}")
            }
            activity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION)

            _pendingUpdateInfo = updateInfo
            _downloadStatus.value = DownloadStatus.RequirePermission
            return
        }

        // The file lands in public Downloads under updateInfo.fileName, and installApk rebuilds
        // the same path from that name, so both must use the same value.
        val request =
            DownloadManager.Request(Uri.parse(updateInfo.downloadUrl))
                .setTitle("Обновление Stigma Driver")
                .setDescription("Загрузка...")
                .setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    updateInfo.fileName
                )
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
                .setMimeType("application/vnd.android.package-archive")

        request.addRequestHeader("Accept", "application/vnd.android.package-archive")

        // The returned ID is stored before the receiver and poller start, because both of them
        // filter on it.
        downloadId = downloadManager.enqueue(request)
        Log.d("UpdateDebug", "🚀 Enqueued: downloadId=$downloadId")

        // Initial placeholder total until the real size is reported
        _downloadStatus.value = DownloadStatus.Downloading(0, 0, 110000L)

        registerDownloadReceiver(activity, updateInfo)
        monitorDownloadProgress(activity, updateInfo)
    }

    private fun monitorDownloadProgress(activity: Activity, updateInfo: AppVersionInfo) {
        CoroutineScope(Dispatchers.IO).launch {
            // The loop ends on success, failure or a missing row; failure breaks without resetting
            // downloadId.
            while (downloadId != -1L) {
                val query = DownloadManager.Query().setFilterById(downloadId)
                val cursor = downloadManager.query(query)

                if (cursor.moveToFirst()) {
                    val bytesDownloaded =
                        cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    val bytesTotal =
                        cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                    // A non-positive total, which means the size is not known yet, gives 0; for
                    // example 2,500,000 of 10,000,000 bytes gives 25.
                    val progress = if (bytesTotal > 0) {
                        ((bytesDownloaded.toFloat() / bytesTotal) * 100).toInt()
                    } else 0

                    Log.d("DOWNLOADING", "$progress, $bytesDownloaded, $bytesTotal")
                    _downloadStatus.value =
                        DownloadStatus.Downloading(progress, bytesDownloaded, bytesTotal)

                    val status =
                        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                    // On success the install runs on the main dispatcher, cleanup info is
                    // recorded, and downloadId is reset so the receiver's ID check stops matching.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        cursor.close()
                        CoroutineScope(Dispatchers.Main).launch {
                            _downloadStatus.value = DownloadStatus.Completed
                            installApk(activity, updateInfo.fileName)
                        }
                        onDownloadComplete(updateInfo.fileName)
                        downloadId = -1
                        break
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // The DownloadManager reason code is shown as a raw number in the message.
                        val reason =
                            cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                        _downloadStatus.value =
                            DownloadStatus.Failed("Ошибка загрузки: $reason")
                        cursor.close()
                        break
                    }
                } else {
                    // No row: the download was cancelled, e.g. from its notification.
                    cursor.close()
                    _downloadStatus.value = DownloadStatus.Failed("Загрузка отменена")
                    downloadId = -1
                    break
                }
                // The cursor is closed on every pass before the wait, as well as on each exit
                // path.
                cursor.close()
                delay(500)
            }
        }
    }

    private fun registerDownloadReceiver(activity: Activity, updateInfo: AppVersionInfo) {
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d("UpdateDebug", "🔔 onReceive! Action=${intent.action}, ID=${intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)}")
                val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                // Broadcasts for other downloads are ignored; after handling its own download, the
                // receiver unregisters itself and drops the reference so cleanup skips it.
                if (id == downloadId) {
                    CoroutineScope(Dispatchers.IO).launch {
                        _downloadStatus.value = DownloadStatus.Completed
                        installApk(activity, updateInfo.fileName)
                    }
                    context.unregisterReceiver(this)
                    downloadReceiver = null
                }
            }
        }

        // The overload that takes an export flag exists only from API 33; RECEIVER_NOT_EXPORTED
        // keeps other apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            activity.registerReceiver(
                downloadReceiver,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
        }
    }

    /**
     * Fails with a status instead of throwing when the file is absent or no activity can handle
     * the install intent.
     */
    internal fun installApk(activity: Activity, fileName: String) {
        Log.d("UpdateDebug", "📦 installApk called with: $fileName")
        val file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            fileName
        )
        if (!file.exists()) {
            _downloadStatus.value = DownloadStatus.Failed("Файл не найден")
            return
        }

        // The authority must match a FileProvider declared in the manifest as the package name
        // plus ".fileprovider", or getUriForFile throws.
        val apkUri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.fileprovider",
            file
        )

        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI; NEW_TASK is required when it
            // is launched outside the activity's task.
            flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
        }

        try {
            activity.startActivity(intent)
        } catch (_: android.content.ActivityNotFoundException) {
            _downloadStatus.value = DownloadStatus.Failed("Не удалось запустить установку")
        }
    }

    private fun isNetworkAvailable(): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only checks that some network is active, not that it can reach the download server.
        return cm.activeNetwork != null
    }

    /**
     * Records which file to delete later and the version code that marks when to delete it: with
     * current code 41 the stored threshold is 42.
     */
    private fun onDownloadComplete(fileName: String) {
        preferenceManager.putString(CLEANUP_FILE_KEY, fileName)
        // The downloaded package is removed once a newer version than this one is installed.
        preferenceManager.putLong(
            CLEANUP_VERSION_CODE_KEY,
            getCurrentVersionCode(context).toLong() + 1
        )
    }

    private fun getCurrentVersionCode(context: Context): Int {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // The long version code is narrowed to Int.
        return androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
    }

    /**
     * Does not cancel the enqueued download or stop the polling coroutine.
     */
    fun cleanup(activity: Activity) {
        try {
            // unregisterReceiver throws if the receiver is no longer registered, so any error here
            // is ignored.
            downloadReceiver?.let { activity.unregisterReceiver(it) }
        } catch (_: Exception) {
        }
        downloadReceiver = null
    }

    /**
     * Meant to be called from the activity's result callback; the permission is rechecked directly
     * rather than read from the result code.
     */
    fun handleInstallPermissionResult(requestCode: Int, activity: Activity) {
        if (requestCode == REQUEST_INSTALL_PERMISSION) {
            if (activity.packageManager.canRequestPackageInstalls()) {
                // If no info was saved, nothing happens.
                _pendingUpdateInfo?.let { info ->
                    downloadApk(info, activity)
                    _pendingUpdateInfo = null
                }
            } else {
                _downloadStatus.value =
                    DownloadStatus.Failed("Разрешение на установку не предоставлено")
            }
        }
    }

    companion object {
        private const val CLEANUP_FILE_KEY = "pending_cleanup_file"
        private const val CLEANUP_VERSION_CODE_KEY = "cleanup_version_code"
        /**
         * Request code passed to startActivityForResult and matched in
         * handleInstallPermissionResult.
         */
        private const val REQUEST_INSTALL_PERMISSION = 1001
    }
}
