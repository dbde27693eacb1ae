/*
 * Tracking operators referenced by DomainDeviceDto and DomainTransportDevice.
 */
package fs.stigma.driver.domain.model.network.device

enum class DomainTrackingOperator {
    BY_BTS,
    RU_CRCP,
    KZ_ISTT,
    KG_GPTI,
    AM_ARM_GPS
}
