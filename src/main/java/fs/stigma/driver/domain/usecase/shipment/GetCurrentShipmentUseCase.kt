/*
 * Returns the repository's current-shipment flow with its upstream work moved to the IO
 * dispatcher. The collector keeps its own context.
 */
package fs.stigma.driver.domain.usecase.shipment

import fs.stigma.driver.domain.model.network.shipment.DomainShipment
import fs.stigma.driver.domain.repository.network.ShipmentRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class GetCurrentShipmentUseCase(
    private val shipmentRepository: ShipmentRepository
) {

    operator fun invoke(): Flow<DomainShipment> {
        return shipmentRepository.getCurrentShipment()
            .flowOn(Dispatchers.IO)
    }
}
