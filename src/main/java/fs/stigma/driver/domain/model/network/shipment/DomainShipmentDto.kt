/*
 * Carries one shipment's id, status, driver name parts, transports and storages; driver names and
 * storages may be null.
 */
package fs.stigma.driver.domain.model.network.shipment

import fs.stigma.driver.domain.model.network.storage.DomainStorage

data class DomainShipmentDto(val id: Int, val driverFirstName: String?, val driverLastName: String?, val driverMiddleName: String?, val status: DomainShipmentStatus, val transportList: List<DomainTransport>, val startStorage: DomainStorage?, val destinationStorage: DomainStorage?, val documentStorages: List<DomainStorage>?)
