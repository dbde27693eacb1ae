/*
 * Lists the values a shipment's status can take, including cancelled and archived.
 */
package fs.stigma.driver.domain.model.network.shipment

enum class DomainShipmentStatus {
    DOCUMENTS_PREPARATION,
    IN_WAY,
    ARCHIVED,
    CANCELLED,
    SEAL_ACTIVATED
}
