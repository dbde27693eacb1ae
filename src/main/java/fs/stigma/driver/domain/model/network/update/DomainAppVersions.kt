/*
 * Pairs an optional list of versions with an optional error message; either may be null.
 */
package fs.stigma.driver.domain.model.network.update

data class DomainAppVersions(
    val content: List<DomainAppVersion>?,
    val errorMessage: String?,
)
