/*
 * Fixed sample objects: one shipment built from a two-point route and one truck that has two
 * device IDs and no fastenings.
 */
package fs.stigma.driver.ui.screens.shipmentDetail

import fs.stigma.driver.R
import fs.stigma.driver.ui.model.shipment.Shipment
import fs.stigma.driver.ui.model.shipment.ShipmentStatus
import fs.stigma.driver.ui.model.shipment.StorageInfo
import fs.stigma.driver.ui.model.shipment.TransportElement

/**
 * Sample shipment data for the previews of this screen.
 */
object MockDto {
    val ROUTE = listOf(
        StorageInfo(code = "11216407", name = "БЕНЯКОНИ-1", pointIcon = R.drawable.ic_route_a),
        StorageInfo(code = "0002935", name = "ЗО Бенякони", pointIcon = R.drawable.ic_route_b)
    )

    /**
     * fasteningList is empty, so previews show a vehicle with no fastenings listed.
     */
    val TRANSPORT_LIST = listOf(
        TransportElement(
            vehicleIcon = R.drawable.ic_type_truck,
            registrationNumber = "1269729",
            vehicleName = "MAN",
            deviceList = listOf("JT_7000313324", "JT_7000317654"),
            fasteningList = emptyList()
        )
    )

    /**
     * The shipment reuses TRANSPORT_LIST and ROUTE, so changing either one changes every preview
     * that uses SHIPMENT.
     */
    val SHIPMENT = Shipment(
        shipmentId = 1_269_729,
        driverName = "Петров Иван Сергеевич",
        shipmentStatus = ShipmentStatus.ARCHIVED,
        transportList = TRANSPORT_LIST,
        route = ROUTE
    )
}
