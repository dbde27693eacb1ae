/*
 * Models the states of a version check: loading, a version available, up to date, or failed with
 * an error text.
 */
package fs.stigma.driver.domain.model.network.update

sealed interface VersionResult {
    data object Loading : VersionResult
    data class Available(val version: DomainAppVersion) : VersionResult
    data object UpToDate : VersionResult
    data class Error(val error: String) : VersionResult
}
