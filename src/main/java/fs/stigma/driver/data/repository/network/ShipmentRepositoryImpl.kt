/*
 * Loads the driver's current shipment from the shipment service and turns it into a DomainShipment
 * emitted on a Flow, so errors reach the collector as a shipment carrying an error message rather
 * than as an exception. After a successful response with a body, the codes of revaluation and
 * transit-completion documents are each looked up in the storage service. The storages that are
 * found go to the mapper together with the body.
 */
package fs.stigma.driver.data.repository.network

import fs.stigma.driver.data.model.shipment.ShipmentDocumentCustomOperation
import fs.stigma.driver.data.model.shipment.ShipmentDocumentDto
import fs.stigma.driver.data.model.storage.StorageDto
import fs.stigma.driver.data.network.error.AppError
import fs.stigma.driver.data.network.error.getErrorMessage
import fs.stigma.driver.data.network.service.ShipmentService
import fs.stigma.driver.data.network.service.StorageService
import fs.stigma.driver.data.utils.logger.firebase.FirestoreTag
import fs.stigma.driver.data.utils.mapper.ShipmentMapper
import fs.stigma.driver.domain.model.network.shipment.DomainShipment
import fs.stigma.driver.domain.repository.network.ShipmentRepository
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class ShipmentRepositoryImpl(
    private val shipmentService: ShipmentService,
    private val storageService: StorageService,
    private val firebaseLogger: FirebaseLogger
) : ShipmentRepository {

    private val shipmentMapper = ShipmentMapper()

    override fun getCurrentShipment(): Flow<DomainShipment> = flow {
        val response = shipmentService.getCurrentShipment()

        // A non-success HTTP status ends the flow here with the response's error message, and no
        // storage lookups are made.
        if (!response.isSuccessful) {
            emit(shipmentMapper.toDomainShipment(null, error = response.getErrorMessage()))
            return@flow
        }

        val body = response.body()
        // A successful response with no body is reported as the UNKNOWN error, because there is
        // nothing to map.
        if (body == null) {
            emit(shipmentMapper.toDomainShipment(null, error = AppError.UNKNOWN.message))
            return@flow
        }

        // Получаем хранилища по документам для переоценки и транзитного завершения
        val storages = mutableListOf<StorageDto>()
        // Null documents are treated as an empty list, so the shipment is mapped with no storages.
        val documents = body.documents ?: emptyList()
        val storageCodes = getDocumentStorageCodes(documents)

        // Lookups run one after another in document order. Duplicate codes are requested again
        // each time, so documents REVALUATION "A" and TRANSIT_COMPLETION "A" make two requests and
        // may add two storages.
        storageCodes.forEach { customsPostCode ->
            try {
                val storageResponse = storageService.getLogisticStorage(customsPostCode)
                // A non-success storage response or an empty body is skipped without logging. Only
                // thrown exceptions are logged below.
                if (storageResponse.isSuccessful) {
                    storageResponse.body()?.let { storages.add(it) }
                }
            } catch (e: Exception) {
                // Логируем ошибку получения хранилища, но продолжаем работу
                firebaseLogger.addSystemLog(
                    tag = FirestoreTag.GET_STORAGE_BY_CUSTOMS.description,
                    exception = e,
                    additionalData = mapOf("customsPostCode" to customsPostCode)
                )
            }
        }

        val shipment = shipmentMapper.toDomainShipment(
            shipment = body,
            documentStorages = storages
        )

        emit(shipment)
    }.catch { e ->
        // Only this flow's own exceptions get here; the collector's and cancellation pass on.
        if (e !is Exception) throw e
        // Logs the failure under the current-shipment tag, then emits an error shipment so that
        // collectors still receive a value.
        firebaseLogger.addSystemLog(
            tag = FirestoreTag.GET_CURRENT_SHIPMENT.description,
            exception = e
        )

        emit(shipmentMapper.toDomainShipment(null, error = e.getErrorMessage()))
    }

    /**
     * Keeps the codes in document order and drops documents whose code is null. For example,
     * REVALUATION with a code, TRANSIT_COMPLETION with a null code and any other operation with a
     * code yield one code.
     */
    private fun getDocumentStorageCodes(documents: List<ShipmentDocumentDto>): List<String> {
        val result = mutableListOf<String>()
        documents.forEach { document ->
            when (document.cargoCustomsOperations) {
                ShipmentDocumentCustomOperation.REVALUATION,
                ShipmentDocumentCustomOperation.TRANSIT_COMPLETION -> {
                    document.code?.let { result.add(it) }
                }
                else -> {}
            }
        }
        return result
    }
}
