/*
 * Domain-side model of a fastening, holding only its string id.
 */
package fs.stigma.driver.domain.model.network.fastening

data class DomainFastening(val id: String)
