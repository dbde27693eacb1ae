/*
 * Opens a seal lock over Bluetooth by scanning for a device whose advertised name equals a key and
 * handing its MAC to a plugin adapter. sendCommandThroughSearch converts the command,
 * getMacBySearch runs a scan and reports the first matching MAC, and sendCommandToDevice then runs
 * on the IO scope to connect, send an open-lock command built from the config's password and user
 * id, and disconnect. Results reach the caller only through the onBluetoothError and onSuccess
 * callbacks.
 */
package fs.stigma.driver.data.bluetooth.device

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import androidx.activity.ComponentActivity
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import fs.stigma.driver.data.bluetooth.Device
import fs.stigma.driver.data.bluetooth.utils.BluetoothCommand
import fs.stigma.driver.data.bluetooth.utils.CommandConverter
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.ConfigParam
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import kg.gti.jointech.module.KGPluginFactory
import kg.gti.jointech.module.sdk.api.DeviceAdapter
import kg.gti.jointech.module.sdk.types.CommandType
import kg.gti.jointech.module.sdk.types.DomainDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Jointech701(
    val activity: ComponentActivity,
    val onBluetoothError: (String) -> Unit,
    val onSuccess: (BluetoothCommand) -> Unit,
): Device() {
    override fun getServiceUUID(): String = "Not defined"
    override fun getWriteUUID(): String = "Not defined"
    override fun getNotifyUUID(): String = "Not defined"
    private var bleDevice: BleDevice? = null
    override fun getBleDevice(): BleDevice? = bleDevice
    override fun setBleDevice(bleDevice: BleDevice?) {
        this.bleDevice = bleDevice
    }

    /**
     * Shared by the send and success coroutines, so onSuccess and most error callbacks run on IO
     * threads rather than the main thread.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    override fun notify(bleDevice: BleDevice) {}

    @SuppressLint("MissingPermission")
    override fun <T> sendCommandThroughSearch(key: String, command: T, config: CommandConfig) {
        // Only a DeviceCommand is accepted; any other T is reported as an error without starting a
        // scan.
        if(command is DeviceCommand){
            val bluetoothCommand = CommandConverter.convertFromDeviceCommand(command)
            getMacBySearch(
                key,
                onFound = {
                    if(it.isNotEmpty()){
                        scope.launch {
                            sendCommandToDevice(it, bluetoothCommand, config)
                        }
                    } else {
                        onBluetoothError("Device not found")
                    }
                },
                onNotFound = {
                    onBluetoothError("Device not found: $it")
                }
            )
        } else {
            onBluetoothError("Can't getting command")
        }
    }

    override fun onError(error: String) {}

    override fun connect(bleDevice: BleDevice) {}

    override fun setMtu(bleDevice: BleDevice) {}

    override fun <T> sendCommand(device: BluetoothDevice, command: T, config: CommandConfig) {}

    private fun getMacBySearch(key: String, onFound: (String)-> Unit, onNotFound:(List<String>)-> Unit){
        // Set on a match so that a scan-finished callback arriving afterwards does not also report
        // the device as missing.
        var isFindDevice = false
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {}
            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                if(!isFindDevice){
                    // The error lists the names of all scanned devices, skipping null names; a
                    // null result list gives an empty list.
                    onNotFound(scanResultList?.mapNotNull { it?.name } ?: emptyList())
                }

            }
            override fun onScanning(result: BleDevice) {
                // The match is an exact, case-sensitive comparison of the advertised name with the
                // key.
                if(result.name == key){
                    onFound(result.mac)
                    isFindDevice = true
                    BleManager.getInstance().cancelScan()
                }
            }
        })
    }

    suspend fun sendCommandToDevice(mac: String, command: BluetoothCommand, config: CommandConfig) {
        val factory = KGPluginFactory(activity)
        // If no adapter is created, the error callback runs and requireNotNull then throws
        // IllegalArgumentException out of the coroutine.
        val adapter = requireNotNull(factory.createAdapter(DomainDeviceType.KG_SEAL)) {
            onBluetoothError("Device type not supported")
        }
        // The connection is opened before the command is examined, so every branch below
        // disconnects.
        adapter.connect(mac)

        when(command){
            BluetoothCommand.OPEN -> {
                // A missing password or user id is reported as an error, like a failed open.
                val command = try {
                    // The SDK's DeviceCommand is fully qualified because the simple name is taken
                    // by the imported domain DeviceCommand.
                    kg.gti.jointech.module.sdk.model.DeviceCommand(
                        CommandType.OPEN_LOCK,
                        mapOf(
                            "password" to config.getOrThrow(ConfigParam.PASSWORD, CommandConfig::getString),
                            "userInfo" to config.getOrThrow(ConfigParam.USER_ID, CommandConfig::getString)
                        )
                    )
                } catch (e: NullPointerException) {
                    adapter.disconnect()
                    onBluetoothError(e.message ?: "Can't open lock")
                    return
                }
                // A failed Result and an unsuccessful response are both reported as one open
                // error, after the adapter is disconnected.
                val result = adapter.sendCommand(command).getOrNull()
                if(result != null && result.success){
                    // Disconnecting is left to handleSuccess, which runs it in a new coroutine
                    // after this function returns.
                    handleSuccess(BluetoothCommand.OPEN, adapter)
                } else{
                    adapter.disconnect()
                    onBluetoothError("Can't open lock")
                }
            }
            else -> {
                // Only OPEN is supported; any other command still disconnects before the error is
                // reported.
                adapter.disconnect()
                onBluetoothError("Unknown bluetooth command")
            }
        }
    }

    /**
     * The adapter is disconnected before onSuccess is called, so the caller is told of success
     * only once the link is released.
     */
    private fun handleSuccess(command: BluetoothCommand, adapter: DeviceAdapter){
        scope.launch {
            adapter.disconnect()
            onSuccess(command)
        }

    }
}
