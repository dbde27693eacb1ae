/*
 * Device kinds, including UNSUPPORTED, reported by DomainDeviceDto and DomainTransportDevice.
 */
package fs.stigma.driver.domain.model.network.device

/**
 * Типы устройств
 */
enum class DomainDeviceType  {
    AGAT,
    JOINTECH,
    JOINTECH_709A,
    PN_01,
    TOPFLYTECH,
    UNSUPPORTED
}
