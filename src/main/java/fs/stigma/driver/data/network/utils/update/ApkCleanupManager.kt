package fs.stigma.driver.data.network.utils.update

import android.content.Context
import android.os.Environment
import androidx.core.content.pm.PackageInfoCompat
import fs.stigma.driver.data.utils.preference.PreferenceManagerImpl
import java.io.File

object ApkCleanupManager {
    private const val CLEANUP_FILE_KEY = "pending_cleanup_file"
    private const val CLEANUP_VERSION_CODE_KEY = "cleanup_version_code"

    /**
     * Runs once the installed version reaches the stored target, deleting the pending file from
     * the public Downloads folder and clearing the stored entry.
     */
    fun cleanupIfNeeded(context: Context) {
        val prefs = PreferenceManagerImpl(context)
        val fileName = prefs.getString(CLEANUP_FILE_KEY)
        val targetVersionCode = prefs.getLong(CLEANUP_VERSION_CODE_KEY)

        //current version code
        val currentVersionCode = getCurrentVersionCode(context)

        // If the current version is greater than or equal to the target version code,
        // the pending file is deleted and the stored cleanup entry is reset.
        if (currentVersionCode >= targetVersionCode) {
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                fileName
            )
            if (file.exists()) {
                file.delete()
            }
            prefs.putString(CLEANUP_FILE_KEY, "")
            // -1 is below every version code, so later calls take this branch again.
            prefs.putLong(CLEANUP_VERSION_CODE_KEY, -1L)
        }
    }

    private fun getCurrentVersionCode(context: Context): Int {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // toInt keeps only the low 32 bits of the long version code.
        return PackageInfoCompat.getLongVersionCode(packageInfo).toInt()
    }
}
