/*
 * Device kinds, decoded from DeviceDto's type field by constant name.
 */
package fs.stigma.driver.data.model.device

enum class DeviceType {
    AGAT,
    JOINTECH,
    JOINTECH_709A,
    PN_01,
    TOPFLYTECH,
}
