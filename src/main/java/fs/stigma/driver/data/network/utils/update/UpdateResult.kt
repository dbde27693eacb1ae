/*
 * Outcome of an update check: up to date, available with info, or an error message.
 */
package fs.stigma.driver.data.network.utils.update

sealed interface UpdateResult {
    data object UpToDate : UpdateResult
    data class Available(val info: AppVersionInfo) : UpdateResult
    data class Error(val error: String) : UpdateResult
}
