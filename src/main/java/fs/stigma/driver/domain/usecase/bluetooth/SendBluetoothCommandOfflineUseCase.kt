/*
 * Sends one command to a Bluetooth device known only by MAC address and type, with no user id. The
 * returned flow is cold: the device DTO is built and the repository called only when a collector
 * starts. Each repository result is re-emitted in order, with Bluetooth errors rewritten into a
 * message naming the command.
 */
package fs.stigma.driver.domain.usecase.bluetooth

import androidx.activity.ComponentActivity
import fs.stigma.driver.domain.model.bluetooth.BluetoothResult
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.repository.bluetooth.BluetoothRepository
import fs.stigma.driver.domain.utils.mapper.DeviceMapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// Отправка команд на блютуз-устройства. Без сбора аналитики и отправки ивентов.
class SendBluetoothCommandOfflineUseCase(
    private val bluetoothRepository: BluetoothRepository,
) {

    private val deviceMapper = DeviceMapper()

    operator fun invoke(
        activity: ComponentActivity,
        command: DeviceCommand,
        mac: String,
        type: DomainDeviceType,
        config: CommandConfig,
    ): Flow<BluetoothResult> {
        return flow<BluetoothResult> {
            // Built inside the flow builder, so the mapping runs again on every collection rather
            // than once at invoke.
            val domainDeviceDto: DomainDeviceDto = deviceMapper.getDomainDeviceDtoWithMacAndType(mac, type)

            // The when has no else branch, so it must list every result kind; a new kind of
            // BluetoothResult has to be handled here.
            bluetoothRepository.sendCommand(
                activity = activity,
                device = domainDeviceDto,
                command = command,
                config = config,
                userId = null
            )
                .collect { result ->
                    val finalResult = when (result) {
                        is BluetoothResult.BluetoothError -> BluetoothResult.BluetoothError("Команда «${command.commandName}» не отправлена")
                        is BluetoothResult.SystemError -> result
                        is BluetoothResult.Success,
                        is BluetoothResult.Loading,
                        is BluetoothResult.NotEnabled -> result
                    }

                    // Emitted from inside collect, so the caller gets results one by one as the
                    // repository produces them.
                    emit(finalResult)
                }
        }
    }
}
