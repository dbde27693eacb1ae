/*
 * Fixed set of tags; each constant carries a camel-case description string, readable via
 * description.
 */
package fs.stigma.driver.data.utils.logger.firebase

enum class FirestoreTag(
    val description: String
) {
    GET_SHIPMENT_BY_ID("getShipmentById"),
    GET_CURRENT_SHIPMENT("getCurrentShipment"),
    GET_STORAGE_BY_CUSTOMS("getStorageByCustomsPostCode"),
    LOGIN("login"),
    GET_DEVICE_BY_ID("getDeviceById"),
    GET_DEVICE_BY_MAC("getDeviceByMac")
}
