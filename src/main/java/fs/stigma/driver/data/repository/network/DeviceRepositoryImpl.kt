/*
 * Fetches a device from the network service by MAC address or by id and exposes the result as a
 * cold Flow of DomainDevice. Failures are not thrown to the collector: an unsuccessful response or
 * a caught exception becomes a DomainDevice mapped from a null body plus an error message. Caught
 * exceptions are also logged to Firebase with the lookup key.
 */
package fs.stigma.driver.data.repository.network

import fs.stigma.driver.data.network.error.getErrorMessage
import fs.stigma.driver.data.network.service.DeviceService
import fs.stigma.driver.data.utils.logger.firebase.FirestoreTag
import fs.stigma.driver.data.utils.mapper.DeviceMapper
import fs.stigma.driver.domain.model.network.device.DomainDevice
import fs.stigma.driver.domain.repository.network.DeviceRepository
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class DeviceRepositoryImpl(
    private val deviceService: DeviceService,
    private val firebaseLogger: FirebaseLogger
) : DeviceRepository {
    private val deviceMapper = DeviceMapper()

    /**
     * The request runs only when the Flow is collected, and each collection makes a new network
     * call.
     */
    override fun getDeviceByMac(mac: String): Flow<DomainDevice> = flow {
        try {
            val response = deviceService.getDeviceByMac(mac)
            if (response.isSuccessful) {
                emit(deviceMapper.toDomainDevice(response.body()))
            } else {
                // A non-success response maps with a null body, so callers read the error from the
                // returned device.
                emit(deviceMapper.toDomainDevice(null, response.getErrorMessage()))
            }
        } catch (e: Exception) {
            // Only thrown exceptions are logged here; non-success responses are not.
            firebaseLogger.addSystemLog(
                tag = FirestoreTag.GET_DEVICE_BY_MAC.description,
                exception = e,
                additionalData = mapOf("mac" to mac)
            )
            emit(deviceMapper.toDomainDevice(null, e.getErrorMessage()))
        }
    }

    override fun getDeviceById(id: String): Flow<DomainDevice> = flow {
        try {
            val response = deviceService.getDeviceById(id)
            if (response.isSuccessful) {
                emit(deviceMapper.toDomainDevice(response.body()))
            } else {
                emit(deviceMapper.toDomainDevice(null, response.getErrorMessage()))
            }
        } catch (e: Exception) {
            // Handled the same way as the MAC lookup, logged under its own tag with the id as
            // extra data.
            firebaseLogger.addSystemLog(
                tag = FirestoreTag.GET_DEVICE_BY_ID.description,
                exception = e,
                additionalData = mapOf("id" to id)
            )
            emit(deviceMapper.toDomainDevice(null, e.getErrorMessage()))
        }
    }
}
