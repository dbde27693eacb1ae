/*
 * One vehicle for display: icon resource, registration, name, device ids and fastening ids.
 */
package fs.stigma.driver.ui.model.shipment

data class TransportElement(
    val vehicleIcon: Int,
    val registrationNumber: String,
    val vehicleName: String,
    val deviceList: List<String>,
    val fasteningList: List<String>
)
