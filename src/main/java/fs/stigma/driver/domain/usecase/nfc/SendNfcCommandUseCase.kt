/*
 * Sends one device command over NFC and passes each result from the repository's flow on to the
 * collector, logging along the way. The flow is cold, so the user id is read and the command is
 * sent only when a collector starts. A success is first reported to the system log, with a log
 * type that the mapper derives from the command and the active shipment. NFC and system errors go
 * to the communication logger with the raw error text. Loading and NFC-disabled results pass
 * through unchanged, and any other result becomes a generic system error.
 */
package fs.stigma.driver.domain.usecase.nfc

import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.bluetooth.commandConfig
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.nfc.NfcResult
import fs.stigma.driver.domain.repository.network.SystemLogRepository
import fs.stigma.driver.domain.repository.nfc.NfcRepository
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import fs.stigma.driver.domain.utils.mapper.DeviceMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ru.taltatia.nfc.pn01.PN01

class SendNfcCommandUseCase(
    private val nfcRepository: NfcRepository,
    private val logRepository: SystemLogRepository,
    private val preferenceManager: PreferenceManager,
    private val firebaseLogger: FirebaseLogger
) {

    /**
     * Each use-case instance creates its own mapper, and that mapper is used only to pick the log
     * type for a success.
     */
    private val deviceMapper = DeviceMapper()

    operator fun invoke(
        pn01: PN01,
        device: DomainDeviceDto,
        command: DeviceCommand,
    ): Flow<NfcResult> {
        return flow {
            // This is read inside the flow builder, so each collection uses the user id stored at
            // that moment.
            val userId = preferenceManager.getUserId()

            nfcRepository.sendCommand(
                pn01,
                command,
                userId
            ).collect { result ->
                when (result) {
                    is NfcResult.Success -> {
                        // The log call comes before emit, so it runs before the collector sees the
                        // success.
                        logRepository.sendSystemLog(
                            type = deviceMapper.mapDeviceCommandToLogType(
                                command = command,
                                shipmentId = device.activeShipmentId
                            ), // todo убрать повтор
                            deviceId = device.id,
                            shipmentId = device.activeShipmentId
                        )
                        emit(result)
                    }

                    is NfcResult.NfcError -> {
                        // The repository's own error text is kept only in this log entry.
                        firebaseLogger.addCommunicationLog(
                            deviceId = device.id,
                            command = command.commandName,
                            commandConfig = commandConfig { }.getAll().toString(),
                            type = device.type,
                            error = result.error
                        )
                        // The collector gets a fixed message naming the command in place of the
                        // repository's error text.
                        emit(NfcResult.NfcError("Команда ${command.commandName} не отправлена"))
                    }

                    is NfcResult.SystemError -> {
                        firebaseLogger.addCommunicationLog(
                            deviceId = device.id,
                            command = command.commandName,
                            commandConfig = commandConfig { }.getAll().toString(),
                            type = device.type,
                            error = result.error
                        )
                        // Unlike an NFC error, a system error reaches the collector with its
                        // original text.
                        emit(result)
                    }

                    is NfcResult.Loading -> emit(result)
                    // Results matching none of these branches fall to the else branch and become a
                    // generic SystemError.
                    NfcResult.NfcNotEnabled -> emit(result)
                    else -> emit(NfcResult.SystemError("Произошла ошибка"))
                }
            }
        }
    }
}
