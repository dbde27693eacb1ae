package fs.stigma.driver.data.utils.mapper

import fs.stigma.driver.data.model.device.TrackingOperator
import fs.stigma.driver.data.model.shipment.FasteningDto
import fs.stigma.driver.data.model.shipment.ShipmentDto
import fs.stigma.driver.data.model.shipment.ShipmentStatus
import fs.stigma.driver.data.model.shipment.TransportDeviceDto
import fs.stigma.driver.data.model.shipment.TransportDto
import fs.stigma.driver.data.model.storage.StorageDto
import fs.stigma.driver.domain.model.network.device.DomainTrackingOperator
import fs.stigma.driver.domain.model.network.device.DomainTransportDevice
import fs.stigma.driver.domain.model.network.fastening.DomainFastening
import fs.stigma.driver.domain.model.network.shipment.DomainShipment
import fs.stigma.driver.domain.model.network.shipment.DomainShipmentDto
import fs.stigma.driver.domain.model.network.shipment.DomainShipmentStatus
import fs.stigma.driver.domain.model.network.shipment.DomainTransport
import fs.stigma.driver.domain.model.network.storage.DomainStorage

class ShipmentMapper {
    private val deviceMapper = DeviceMapper()

    /**
     * A null shipment still yields a DomainShipment, with shipment null and error passed
     * through, so failures travel in the same type as results.
     */
    fun toDomainShipment(
        shipment: ShipmentDto?,
        documentStorages: List<StorageDto>? = null,
        error: String? = null
    ): DomainShipment {
        return DomainShipment(
            shipment = shipment?.let { toDomainShipmentDto(it, documentStorages) },
            errorMessage = error
        )
    }

    /**
     * Scalar fields are copied unchanged and nested parts go through the extension helpers below.
     * documentStorages comes from the caller, not from the shipment. A null list stays null, and
     * an empty list maps to an empty list.
     */
    private fun toDomainShipmentDto(
        shipment: ShipmentDto,
        documentStorages: List<StorageDto>?
    ): DomainShipmentDto {
        return DomainShipmentDto(
            id = shipment.id,
            driverFirstName = shipment.driverFirstName,
            driverLastName = shipment.driverLastName,
            driverMiddleName = shipment.driverMiddleName,
            status = shipment.status.toDomain(),
            transportList = shipment.transportList.toDomainTransportList(),
            startStorage = shipment.startStorage?.toDomainStorage(),
            destinationStorage = shipment.destinationStorage?.toDomainStorage(),
            documentStorages = documentStorages?.map {
                it.toDomainStorage()
            }
        )
    }

    /**
     * Keeps the order and size of the input, so an empty transport list gives an empty domain
     * list.
     */
    private fun List<TransportDto>.toDomainTransportList(): List<DomainTransport> {
        return map {
            DomainTransport(
                id = it.id,
                devices = it.devices.map { device -> device.toDomainTransportDevice() },
                fastenings = it.fastenings.map { fastening ->
                    DomainFastening(id = fastening.id)
                },
                registrationNumber = it.registrationNumber,
                typeCode = it.typeCode,
                vehicleCode = it.vehicleCode,
                vehicleName = it.vehicleName
            )
        }
    }

    /**
     * The id and imei are copied as they are. Only the tracking operator and the device type are
     * converted.
     */
    private fun TransportDeviceDto.toDomainTransportDevice(): DomainTransportDevice {
        return DomainTransportDevice(
            id = id,
            imei = imei,
            trackingOperator = trackingOperator.toDomain(),
            type = deviceMapper.toDomainDeviceType(type)
        )
    }

    /**
     * A null name becomes an empty string, so DomainStorage never gets a null name. For example, a
     * storage with name null maps to name "", with its id and code unchanged.
     */
    private fun StorageDto.toDomainStorage(): DomainStorage {
        return DomainStorage(
            id = id,
            code = code,
            name = name ?: ""
        )
    }

    /**
     * The when is used as an expression with no else branch, so it must cover every ShipmentStatus
     * value. Adding a constant to that enum stops this from compiling until the new value is
     * mapped here.
     */
    private fun ShipmentStatus.toDomain(): DomainShipmentStatus {
        return when (this) {
            ShipmentStatus.DOCUMENTS_PREPARATION -> DomainShipmentStatus.DOCUMENTS_PREPARATION
            ShipmentStatus.SEAL_ACTIVATED -> DomainShipmentStatus.SEAL_ACTIVATED
            ShipmentStatus.IN_WAY -> DomainShipmentStatus.IN_WAY
            ShipmentStatus.ARCHIVED -> DomainShipmentStatus.ARCHIVED
            ShipmentStatus.CANCELLED -> DomainShipmentStatus.CANCELLED
        }
    }

    /**
     * Maps each operator to the domain constant with the same name. Like the status mapping, it
     * has no else branch, so every TrackingOperator value must be listed.
     */
    private fun TrackingOperator.toDomain(): DomainTrackingOperator {
        return when (this) {
            TrackingOperator.BY_BTS -> DomainTrackingOperator.BY_BTS
            TrackingOperator.RU_CRCP -> DomainTrackingOperator.RU_CRCP
            TrackingOperator.KZ_ISTT -> DomainTrackingOperator.KZ_ISTT
            TrackingOperator.KG_GPTI -> DomainTrackingOperator.KG_GPTI
            TrackingOperator.AM_ARM_GPS -> DomainTrackingOperator.AM_ARM_GPS
        }
    }
}
