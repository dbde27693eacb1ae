/*
 * Describes one transport with its devices and fastenings; registration number and type code are
 * required, while vehicle code and name may be null.
 */
package fs.stigma.driver.domain.model.network.shipment

import fs.stigma.driver.domain.model.network.device.DomainTransportDevice
import fs.stigma.driver.domain.model.network.fastening.DomainFastening

data class DomainTransport(val id: String, val devices: List<DomainTransportDevice>, val fastenings: List<DomainFastening>, val registrationNumber: String, val typeCode: String, val vehicleCode: String?, val vehicleName: String?)
