/*
 * Describes an app version to download; forceUpdate defaults to false.
 */
package fs.stigma.driver.data.network.utils.update

data class AppVersionInfo(
    val versionName: String,
    val downloadUrl: String,
    val fileName: String,
    val forceUpdate: Boolean = false
)
