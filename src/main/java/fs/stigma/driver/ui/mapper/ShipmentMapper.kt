/*
 * Converts a domain shipment from the network layer into the UI Shipment model. mapShipment is the
 * only public entry point and hands each field to a private helper: the status is translated enum
 * to enum, each transport becomes a TransportElement with a drawable chosen from its type code,
 * and the route is built as an ordered list of storages with point icons. The type code lists are
 * set at construction and only read, so one instance can map any number of shipments.
 */
package fs.stigma.driver.ui.mapper

import androidx.annotation.DrawableRes
import fs.stigma.driver.R
import fs.stigma.driver.domain.model.network.shipment.DomainShipmentDto
import fs.stigma.driver.domain.model.network.shipment.DomainShipmentStatus
import fs.stigma.driver.domain.model.network.shipment.DomainTransport
import fs.stigma.driver.domain.model.network.storage.DomainStorage
import fs.stigma.driver.ui.model.shipment.Shipment
import fs.stigma.driver.ui.model.shipment.ShipmentStatus
import fs.stigma.driver.ui.model.shipment.StorageInfo
import fs.stigma.driver.ui.model.shipment.TransportElement

class ShipmentMapper {

    /**
     * Type code groups that getTransportImage matches against; a code it finds in none of them
     * gets the help icon.
     */
    private val train = listOf(
        "201",
        "202",
        "203",
        "204",
        "205",
        "206",
        "207",
        "208",
        "209",
        "210",
        "211",
        "212",
        "298"
    )
    private val headCar = listOf("306", "307")
    private val rentCar = listOf("301", "302")
    private val truck = listOf(
        "303",
        "304",
        "305",
        "321",
        "322",
        "323",
        "324",
    )
    private val trailer = listOf("308", "309", "310", "311", "312", "313", "314", "315", "316", "317", "318", "319", "320")
    private val unknown = listOf("100", "400", "999")
    /**
     * A single code, so it is compared by equality rather than by list membership.
     */
    private val container = "901"




    /**
     * Every field of the result comes from the given DTO alone; the helpers only build new
     * objects.
     */
    fun mapShipment(shipment: DomainShipmentDto) =
        Shipment(
            shipmentId = shipment.id,
            driverName = getDriverName(
                firstName = shipment.driverFirstName,
                lastName = shipment.driverLastName,
                middleName = shipment.driverMiddleName
            ),
            shipmentStatus = mapShipmentStatus(shipment.status),
            transportList = mapTransportList(shipment.transportList),
            route = mapRoute(
                startStorage = shipment.startStorage,
                destinationStorage = shipment.destinationStorage,
                documentStorages = shipment.documentStorages
            )
        )

    /**
     * This when has no else branch, so a new domain status will not compile until it gets a UI
     * counterpart here.
     */
    private fun mapShipmentStatus(status: DomainShipmentStatus) = when(status) {
        DomainShipmentStatus.DOCUMENTS_PREPARATION -> ShipmentStatus.DOCUMENTS_PREPARATION
        DomainShipmentStatus.SEAL_ACTIVATED -> ShipmentStatus.SEAL_ACTIVATED
        DomainShipmentStatus.IN_WAY -> ShipmentStatus.IN_WAY
        DomainShipmentStatus.ARCHIVED -> ShipmentStatus.ARCHIVED
        DomainShipmentStatus.CANCELLED -> ShipmentStatus.CANCELLED
    }

    /**
     * Keeps list order; a null vehicle name becomes an empty string, and devices and fastenings
     * are reduced to their ids.
     */
    private fun mapTransportList(transportList: List<DomainTransport>) =
        transportList.map{
            TransportElement(
                vehicleIcon = getTransportImage(iconType = it.typeCode),
                registrationNumber = it.registrationNumber,
                vehicleName = it.vehicleName.orEmpty(),
                deviceList = it.devices.map { device ->
                    device.id
                },
                fasteningList = it.fastenings.map { fastening ->
                    fastening.id
                }
            )
        }

    /**
     * The result always holds at least two entries in route order: the start marked ic_route_a,
     * each document storage marked ic_route_inter, then the destination marked ic_route_b.
     * Example: a start, two document storages and a null destination give four entries, and the
     * last one is built from a placeholder storage.
     */
    private fun mapRoute(startStorage: DomainStorage?, destinationStorage: DomainStorage?, documentStorages: List<DomainStorage>?) =
        mutableListOf<StorageInfo>().apply {
            add(
                mapStorage(
                    storage = startStorage ?:DomainStorage(
                        id = 0,
                        code = "",
                        name = ""
                    ),
                    icon = R.drawable.ic_route_a
                )
            )

            documentStorages?.forEach {
                add(
                    mapStorage(
                        storage = it,
                        icon = R.drawable.ic_route_inter
                    )
                )
            }

            add(
                mapStorage(
                    storage = destinationStorage ?:DomainStorage(
                        id = 0,
                        code = "",
                        name = ""
                    ),
                    icon = R.drawable.ic_route_b
                )
            )
        }

    /**
     * The storage id is dropped; only the code, the name and the given icon reach the UI.
     */
    private fun mapStorage(storage: DomainStorage, @DrawableRes icon: Int) =
        StorageInfo(
            code = storage.code,
            name = storage.name,
            pointIcon = icon
        )


    /**
     * Joins the parts as last, first, middle, and puts a space after each last or first name that
     * is present. Example: last L, first F and a null middle give "L F " with the trailing space
     * kept; three nulls give a dash.
     */
    private fun getDriverName(firstName: String?, lastName: String?, middleName: String?): String {
        var driverName = StringBuilder().apply {
            lastName?.let {
                append("$it ")
            }
            firstName?.let {
                append("$it ")
            }
            middleName?.let {
                append(it)
            }
        }
        // The dash appears only when nothing was appended, so an empty but non-null last or first
        // name yields a single space instead.
        if(driverName.isEmpty()) {
            driverName.append("—")
        }
        return driverName.toString()
    }


    /**
     * Checks the groups in a fixed order (train, truck, trailer, container, head car, rent car)
     * and returns the first match; a null or empty code, or one in no group, yields ic_help.
     */
    @DrawableRes
    private fun getTransportImage(iconType: String?): Int {

        if (!iconType.isNullOrEmpty()){
            if(train.contains(iconType))
                return R.drawable.ic_type_railway
        }
        if (!iconType.isNullOrEmpty()){
            if(truck.contains(iconType))
                return R.drawable.ic_type_truck
        }
        if (!iconType.isNullOrEmpty()){
            if(trailer.contains(iconType))
                return R.drawable.ic_type_trailer
        }
        if(!iconType.isNullOrEmpty()){
            if(iconType == container)
                return R.drawable.ic_type_container
        }
        if (!iconType.isNullOrEmpty()){
            if(headCar.contains(iconType))
                return R.drawable.ic_type_truckhead
        }
        if (!iconType.isNullOrEmpty()){
            if(rentCar.contains(iconType))
                return R.drawable.ic_type_rent_car
        }

        return R.drawable.ic_help
    }

    @DrawableRes
    private fun getTransportImage(transportList: List<DomainTransport>): Int {

        var trList = transportList.sortedBy {
            it.typeCode
        }
        if(train.contains(trList[0].typeCode))
            return R.drawable.ic_type_railway
        if(trList[0].typeCode == container)
            return R.drawable.ic_type_container
        if(trailer.contains(trList[0].typeCode))
            return R.drawable.ic_type_trailer
        if (rentCar.contains(trList[0].typeCode) || headCar.contains(trList[0].typeCode))
            return R.drawable.ic_type_truck
        if(truck.contains(trList[0].typeCode))
            return R.drawable.ic_type_shipment
   return R.drawable.ic_help
    }
}
