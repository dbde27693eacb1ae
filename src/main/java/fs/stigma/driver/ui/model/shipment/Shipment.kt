/*
 * UI-ready shipment with a display driver name and the route as ordered points.
 */
package fs.stigma.driver.ui.model.shipment

data class Shipment(
    val shipmentId: Int,
    val driverName: String,
    val shipmentStatus: ShipmentStatus,
    val transportList: List<TransportElement>,
    val route: List<StorageInfo>
)
