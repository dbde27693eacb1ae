/*
 * Fetches the current shipment, delivered as a flow of DomainShipment values.
 */
package fs.stigma.driver.domain.repository.network

import fs.stigma.driver.domain.model.network.shipment.DomainShipment
import kotlinx.coroutines.flow.Flow

interface ShipmentRepository {
    fun getCurrentShipment(): Flow<DomainShipment>
}
