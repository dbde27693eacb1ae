/*
 * Sealed set of states a download can report, so an exhaustive when covers them all; only the
 * downloading, verifying and failed states carry data.
 */
package fs.stigma.driver.data.network.utils.update

sealed class DownloadStatus {

    data object Idle : DownloadStatus()

    data object RequirePermission : DownloadStatus()

    data class Downloading(
        val progress: Int,
        val bytesDownloaded: Long,
        val totalBytes: Long
    ) : DownloadStatus()

    data class Verifying(val progress: Int) : DownloadStatus()

    data class Failed(val error: String) : DownloadStatus()

    data object Completed : DownloadStatus()

}
