/*
 * Reads a PN01 NFC tag's device info and turns it into a device lookup, emitted as Resource
 * values. The tag's serial number, prefixed with PN01_, becomes the device id, and the repository
 * result, wrapped by asResult, is relayed. Read errors are logged as a failed OPEN command and
 * reported as an empty device carrying the error text inside Resource.Success. Collectors
 * therefore see failures as data rather than as exceptions.
 */
package fs.stigma.driver.domain.usecase.nfc

import fs.stigma.driver.data.network.utils.Resource
import fs.stigma.driver.data.network.utils.asResult
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDevice
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.model.nfc.NfcResult
import fs.stigma.driver.domain.repository.network.DeviceRepository
import fs.stigma.driver.domain.repository.nfc.NfcRepository
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import fs.stigma.driver.domain.utils.mapper.DeviceMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ru.taltatia.nfc.pn01.PN01

class GetDeviceByNfcUseCase (
    private val nfcRepository: NfcRepository,
    val deviceRepository: DeviceRepository,
    val firebaseLogger: FirebaseLogger
) {
    val deviceMapper = DeviceMapper()

    operator fun invoke(
        pn01: PN01
    ): Flow<Resource<DomainDevice>> = flow {
        // NFC results are handled one at a time, and the device lookup is collected to completion
        // inside this collector before the next NFC result is taken.
        nfcRepository.readDeviceInfo(pn01).collect { result ->
            when (result) {
                is NfcResult.DeviceInfo -> {
                    val serialNumber = result.info.serialNumber
                    // Only the Success and Loading results from asResult are forwarded, and no
                    // other Resource kind is emitted here.
                    deviceRepository
                        .getDeviceById("PN01_$serialNumber")
                        .asResult()
                        .collect { resource ->
                            when (resource) {
                                is Resource.Success ->
                                    emit(resource)

                                is Resource.Loading ->
                                    emit(Resource.Loading)
                            }
                        }
                }

                is NfcResult.NfcError -> {
                    // The log entry has no device and an empty payload, and it is tagged with the
                    // PN_01 type and the NFC error text.
                    firebaseLogger.addCommunicationLog(
                        null,
                        DeviceCommand.OPEN.commandName,
                        "",
                        DomainDeviceType.PN_01,
                        result.error
                    )

                    emit(Resource.Success(
                        deviceMapper.getEmptyDomainDeviceWithError(result.error)
                    ))

                }

                is NfcResult.SystemError -> {

                    firebaseLogger.addCommunicationLog(
                        null,
                        DeviceCommand.OPEN.commandName,
                        "",
                        DomainDeviceType.PN_01,
                        result.error
                    )

                    emit(Resource.Success(
                        deviceMapper.getEmptyDomainDeviceWithError(result.error)
                    ))

                }

                is NfcResult.Loading -> {
                    emit(Resource.Loading)
                }
                else -> {
                    // Any other NFC result yields an empty device with a fixed generic error
                    // message, still wrapped in Success.
                    emit(Resource.Success(
                        deviceMapper.getEmptyDomainDeviceWithError("Произошла ошибка")
                    ))

                }
            }
        }
    }
}
