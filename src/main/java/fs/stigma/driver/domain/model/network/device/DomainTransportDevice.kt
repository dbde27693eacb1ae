/*
 * Transport device record; only imei may be null, unlike DomainDeviceDto.
 */
package fs.stigma.driver.domain.model.network.device

data class DomainTransportDevice(
    val id: String,
    val imei: String?,
    val trackingOperator: DomainTrackingOperator,
    val type: DomainDeviceType
)
