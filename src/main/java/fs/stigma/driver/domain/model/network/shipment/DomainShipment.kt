/*
 * Pairs a nullable shipment with an error message that holders may reassign.
 */
package fs.stigma.driver.domain.model.network.shipment

data class DomainShipment(val shipment: DomainShipmentDto?, var errorMessage: String?)
