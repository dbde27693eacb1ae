/*
 * Names device log event kinds, splitting unlock events by whether a shipment exists.
 */
package fs.stigma.driver.domain.model.network.log

enum class DomainLogType {
    UNLOCK_DEVICE_WITH_NO_SHIPMENT_BLUETOOTH,
    WAKE_UP_DEVICE_WITH_SHIPMENT,
    UNLOCK_DEVICE_WITH_SHIPMENT_BLUETOOTH,
    UNKNOWN
}
