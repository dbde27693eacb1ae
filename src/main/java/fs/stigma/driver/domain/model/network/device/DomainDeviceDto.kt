/*
 * Device details carried inside DomainDevice; only id and type are always present, every other
 * field may be null, and lastLocationStatus can hold several statuses at once.
 */
package fs.stigma.driver.domain.model.network.device

data class DomainDeviceDto(
    val id: String,
    val type: DomainDeviceType,
    val lastBattery: Int?,
    val mac: String?,
    val activeShipmentId: Int?,
    val lastLocationStatus: List<DomainLastLocationStatus>?,
    val lastLocationDateTime: String?,
    val trackingOperator: DomainTrackingOperator?,
    val password: String?
)
