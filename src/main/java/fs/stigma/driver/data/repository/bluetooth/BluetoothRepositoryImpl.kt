/*
 * Sends one command to a tracker device over Bluetooth and reports progress as a flow of
 * BluetoothResult values. Loading is emitted first. Device then reports through its callbacks:
 * onSuccess sends Success and onBluetoothError sends BluetoothError, and each closes the channel.
 * A disabled adapter, a missing MAC or a thrown exception sends an error and closes the channel
 * straight away. Depending on device type and operator, the command goes either through a search
 * by identifier or MAC, or directly to a remote device built from a colon-formatted MAC.
 */
package fs.stigma.driver.data.repository.bluetooth

import android.bluetooth.BluetoothManager
import androidx.activity.ComponentActivity
import fs.stigma.driver.data.bluetooth.Device
import fs.stigma.driver.data.network.error.AppError
import fs.stigma.driver.domain.model.bluetooth.BluetoothResult
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.ConfigParam
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.model.network.device.DomainTrackingOperator
import fs.stigma.driver.domain.repository.bluetooth.BluetoothRepository
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow

class BluetoothRepositoryImpl : BluetoothRepository {
    override fun sendCommand(
        activity: ComponentActivity,
        device: DomainDeviceDto,
        command: DeviceCommand,
        config: CommandConfig,
        userId: String?
    ) = callbackFlow<BluetoothResult> {
        // Held outside the try so awaitClose can release the Device once the flow ends.
        var bluet: Device? = null

        try {
            val deviceType = device.type
            trySend(BluetoothResult.Loading)
            // The callbacks are registered before any command is sent, so a result that arrives
            // quickly can still reach the flow.
            bluet = Device.createDevice(
                type = deviceType,
                activity = activity,
                onSuccess = { trySend(BluetoothResult.Success); close() },
                onBluetoothError = { trySend(BluetoothResult.BluetoothError(it)); close() },
                onBluetoothResponse = { }
            )

            val bluetoothManager = activity.getSystemService(BluetoothManager::class.java)
            val bluetoothAdapter = bluetoothManager!!.adapter
            // The user ID rides on the shared config, so every branch below sends it with the
            // command.
            config.set(ConfigParam.USER_ID, userId)

            // A disabled adapter ends the flow after Loading without sending anything.
            if (!bluetoothAdapter.isEnabled) {
                trySend(BluetoothResult.NotEnabled)
                close()
            }
            else if (deviceType == DomainDeviceType.JOINTECH) {
                // The search uses the device id with its first three characters removed, for
                // example "abc123" becomes "123".
                bluet.sendCommandThroughSearch(device.id.drop(3), command, config)
            }
            else if (deviceType == DomainDeviceType.TOPFLYTECH && device.trackingOperator != DomainTrackingOperator.BY_BTS) {
                bluet.sendCommandThroughSearch(device.id.drop(3), command, config)
            }
            else if (deviceType == DomainDeviceType.AGAT && device.id.isEmpty()) {
                // A null MAC is passed as an empty string instead of ending with an error.
                bluet.sendCommandThroughSearch(device.mac ?: "", command, config)
            }
            else {
                // A non-null but malformed MAC becomes "", not null, so it passes the null check
                // below.
                val formatMac = device.mac?.formatMac()
                if (formatMac == null) {
                    trySend(BluetoothResult.SystemError(AppError.GET_INVALID_MAC.message))
                    close()
                } else {
                    // getRemoteDevice throws IllegalArgumentException for an invalid address such
                    // as "", which the first catch turns into the invalid-MAC error.
                    val bluetoothDevice = bluetoothAdapter.getRemoteDevice(formatMac)
                    bluet.sendCommand(bluetoothDevice, command, config)
                }
            }
        } catch (e: IllegalArgumentException) {
            trySend(BluetoothResult.SystemError(AppError.GET_INVALID_MAC.message))
            close()
        } catch (e: Exception) {
            trySend(BluetoothResult.SystemError(e.message ?: AppError.GET_INCORRECT_DATA.message))
            close()
        }

        // Suspends until a callback or an error branch closes the channel, or the collector
        // cancels.
        awaitClose {
            bluet = null
        }
    }

    // Inserts ":" between each pair of characters; returns "" for malformed input
    private fun String.formatMac(): String {
        val builder = StringBuilder()
        return try {
            // With an odd length, substring(i, i + 2) runs past the end on the last pair and
            // throws, so the result is "".
            for (i in 0 until length step 2) {
                builder.append(substring(i, i + 2))
                // The separator is skipped after the final pair, for example "AABBCC" becomes
                // "AA:BB:CC".
                if (i < length - 2) {
                    builder.append(":")
                }
            }
            builder.toString()
        } catch (e: Exception) {
            ""
        }
    }
}
