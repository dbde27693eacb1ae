/*
 * Turns a scanned value and a device type into a repository lookup and returns that lookup's Flow.
 * Each supported type adds its own prefix to the scanned value to form the device id. AGAT first
 * pads the value to twelve digits, and JOINTECH_709A can instead look the device up by MAC.
 */
package fs.stigma.driver.domain.usecase.device

import fs.stigma.driver.domain.model.network.device.DomainDevice
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.repository.network.DeviceRepository
import kotlinx.coroutines.flow.Flow

class GetDeviceByScanUseCase(
    private val deviceRepository: DeviceRepository
) {
    /**
     * The id prefix depends on the type, and throughId matters only for JOINTECH_709A. An
     * unsupported type throws when invoke is called, before any Flow is returned.
     */
    operator fun invoke(
        scanValue: String,
        type: DomainDeviceType,
        throughId: Boolean = false
    ): Flow<DomainDevice> {
        return when (type) {
            DomainDeviceType.AGAT -> {
                val id = createAgatId(scanValue)
                deviceRepository.getDeviceById("AG_$id")
            }
            DomainDeviceType.JOINTECH_709A -> {
                // By default the scanned value is treated as a MAC address; with throughId it
                // becomes part of the id, so scan "ABC" looks up "JT709A_ABC".
                if (throughId)
                    deviceRepository.getDeviceById("JT709A_$scanValue")
                else
                    deviceRepository.getDeviceByMac(scanValue)

            }
            DomainDeviceType.JOINTECH -> {
                deviceRepository.getDeviceById("JT_$scanValue")
            }
            DomainDeviceType.TOPFLYTECH -> {
                deviceRepository.getDeviceById("TF_$scanValue")
            }

            DomainDeviceType.PN_01 -> {
                deviceRepository.getDeviceById("PN01_$scanValue")
            }

            else -> {
                throw IllegalArgumentException("Unsupported device type")
            }
        }
    }

    // Pads the scanned value with leading zeros to 12 characters
    private fun createAgatId(scanValue: String): String {
        // A scan of 12 characters or more is used as it is. Example: "12345" becomes
        // "000000012345", looked up as "AG_000000012345".
        val zeroCount: Int = 12 - scanValue.length
        return "0".repeat(zeroCount.coerceAtLeast(0)) + scanValue
    }
}
