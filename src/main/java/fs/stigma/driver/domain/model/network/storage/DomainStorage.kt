/*
 * Holds one storage record as a numeric id, a code and a name.
 */
package fs.stigma.driver.domain.model.network.storage

data class DomainStorage(
    val id: Int,
    val code: String,
    val name: String,
)
