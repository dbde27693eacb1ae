/*
 * Sends a device command over Bluetooth and streams the outcome as BluetoothResult values. An
 * implementation gets the hosting activity, the target device, the command with its config, and an
 * optional user id.
 */
package fs.stigma.driver.domain.repository.bluetooth

import androidx.activity.ComponentActivity
import fs.stigma.driver.domain.model.bluetooth.BluetoothResult
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import kotlinx.coroutines.flow.Flow

interface BluetoothRepository {
    fun sendCommand(
        activity: ComponentActivity,
        device: DomainDeviceDto,
        command: DeviceCommand,
        config: CommandConfig,
        userId: String?
    ): Flow<BluetoothResult>
}
