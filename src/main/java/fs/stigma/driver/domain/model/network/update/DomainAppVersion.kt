/*
 * Holds one app version record with its file name, creation time, and force-update and debug
 * flags.
 */
package fs.stigma.driver.domain.model.network.update

data class DomainAppVersion(
    val id: Int,
    val createdAt: String,
    val version: String,
    val fileName: String,
    val forceUpdate: Boolean,
    val debug: Boolean,
)
