/*
 * Sends a command to a known device on behalf of the stored driver and relays each result, logging
 * according to its outcome. Bluetooth and system errors are recorded through the Firebase logger
 * with their original error text before being emitted. A success also sends a server system log
 * for the device and its active shipment. The flow is cold, so the user id is read and the command
 * sent only on collection.
 */
package fs.stigma.driver.domain.usecase.bluetooth

import androidx.activity.ComponentActivity
import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.domain.model.bluetooth.BluetoothResult
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.repository.bluetooth.BluetoothRepository
import fs.stigma.driver.domain.repository.network.SystemLogRepository
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import fs.stigma.driver.domain.utils.mapper.DeviceMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Отправка команды и запись лога на сервере отдельно.
class SendBluetoothCommandUseCase(
    private val bluetoothRepository: BluetoothRepository,
    private val systemLogRepository: SystemLogRepository,
    private val preferenceManager: PreferenceManager,
    private val firebaseLogger: FirebaseLogger,
) {

    private val deviceMapper = DeviceMapper()

    operator fun invoke(
        activity: ComponentActivity,
        device: DomainDeviceDto,
        command: DeviceCommand,
        config: CommandConfig
    ): Flow<BluetoothResult> {
        return flow<BluetoothResult> {
            // Read on each collection; for example, id 42 becomes userId "BY_42" in the call
            // below.
            val driverId = preferenceManager.getUserId()

            bluetoothRepository.sendCommand(
                activity = activity,
                device = device,
                command = command,
                config = config,
                userId = "BY_${driverId}"
            )

                .collect { result ->
                    val finalResult = when (result) {
                        is BluetoothResult.BluetoothError -> {
                            // Records the repository's original error text, which the next line
                            // replaces before the caller sees it.
                            firebaseLogger.addCommunicationLog(device.id, command.name, config.getAll().toString(),device.type, result.error)
                            BluetoothResult.BluetoothError("Команда «${command.commandName}» не отправлена")
                        }

                        is BluetoothResult.SystemError -> {
                            // System errors are logged the same way but passed on unchanged,
                            // keeping their own message.
                            firebaseLogger.addCommunicationLog(device.id, command.name, config.getAll().toString(),device.type, result.error)
                            result
                        }

                        is BluetoothResult.Success -> {
                            // The log type depends on both the command and the active shipment.
                            // The emit below runs only after this call returns, so the caller sees
                            // Success after the log call.
                            systemLogRepository.sendSystemLog(
                                type = deviceMapper.mapDeviceCommandToLogType(command, device.activeShipmentId),
                                deviceId = device.id,
                                shipmentId = device.activeShipmentId
                            )
                            result
                        }

                        is BluetoothResult.Loading,
                        is BluetoothResult.NotEnabled -> result
                    }
                    emit(finalResult)
                }
        }
    }
}
