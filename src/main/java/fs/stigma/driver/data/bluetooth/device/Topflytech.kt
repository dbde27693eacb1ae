/*
 * Runs one Topflytech Bluetooth LE command round trip through the FastBle library and reports the
 * result through the two constructor callbacks. A send call turns the request into a command kind
 * plus payload bytes and stores it. It then connects to the given device or finds one by key,
 * either by lookup or by an IMEI scan. After connecting it waits 200 ms, enables notifications,
 * writes the stored payload once notifications are on, and treats the first notification as the
 * reply. That reply is parsed, checked against the stored command kind, passed to onSuccess or
 * onBluetoothError, and the link is dropped.
 */
package fs.stigma.driver.data.bluetooth.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

import fs.stigma.driver.data.bluetooth.Device
import fs.stigma.driver.data.bluetooth.connectivity.BleDeviceData
import fs.stigma.driver.data.bluetooth.utils.BluetoothCommand
import fs.stigma.driver.data.bluetooth.utils.CommandConverter
import fs.stigma.driver.data.bluetooth.utils.tft.TftCommands
import fs.stigma.driver.data.bluetooth.utils.tft.TftUtil
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.ConfigParam
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand

import io.reactivex.rxjava3.core.Observable

import java.util.concurrent.TimeUnit

/**
 * Both callbacks take plain strings: onSuccess gets the raw reply, and onBluetoothError gets a
 * BleCode message, a fixed string or the raw reply.
 */
class Topflytech(
    val onBluetoothError: (String) -> Unit,
    val onSuccess: (String) -> Unit,
) : Device() {
    /**
     * Last command kind and its payload. It stays null until a send call builds one and is read
     * later by notify and processResponse, so each new send call replaces what any earlier session
     * would use.
     */
    private var command: Pair<BluetoothCommand, ByteArray>? = null
    /**
     * Set by connect before connecting, so that write can find the device once notifications are
     * ready.
     */
    private var bleDevice: BleDevice? = null

    // UUIDs
    private val serviceUUID = "27760001-999c-4d6a-9fc4-c7272be10900"
    override fun getServiceUUID() = serviceUUID
    private val writeUUID = "27760003-999c-4d6a-9fc4-c7272be10900"
    /**
     * Same characteristic as writeUUID: commands are written to it and replies are notified from
     * it.
     */
    private val notifyUUID = "27760003-999c-4d6a-9fc4-c7272be10900"
    override fun getWriteUUID() = writeUUID
    override fun getNotifyUUID() = notifyUUID


    override fun getBleDevice(): BleDevice? {
        return bleDevice
    }

    override fun setBleDevice(device: BleDevice?) {
        bleDevice = device
    }


    override fun setMtu(bleDevice: BleDevice) {
        // Asks for a 240-byte MTU. Neither callback acts on the outcome, so nothing here depends
        // on the result.
        BleManager.getInstance().setMtu(bleDevice, 240, object : BleMtuChangedCallback() {
            override fun onSetMTUFailure(exception: BleException?) {}

            override fun onMtuChanged(mtu: Int) {

            }
        })
    }

    override fun <T> sendCommand(
        device: BluetoothDevice,
        command: T,
        config: CommandConfig
    ) {
        // Wraps the platform device for FastBle, so this path needs no scan.
        val bleDevice = BleDevice(device)
        when (command) {
            is DeviceCommand -> {
                // Any kind other than OPEN or NONE throws inside getTopFlytechCommand before the
                // assignment finishes. The previous command then stays stored and no connection is
                // attempted.
                this.command = getTopFlytechCommand(CommandConverter.convertFromDeviceCommand(command), config)
                connect(bleDevice)
            }
            else -> {
                onBluetoothError("Unrecognized command type")
            }
        }
    }

    override fun <T> sendCommandThroughSearch(
        key: String,
        command: T,
        config: CommandConfig
    ) {
        when (command) {
            is DeviceCommand -> {
                this.command = getTopFlytechCommand(CommandConverter.convertFromDeviceCommand(command), config)
                // Works like sendCommand, but the device is found from the key.
                search(key)
            }
            else -> {
                onBluetoothError("Unrecognized command type")
            }
        }
    }

    private fun search(id: String) {
        checkPermission {
            // A device that getBleDevice already returns for this key is connected without
            // scanning. Otherwise the key is matched against each scan result's IMEI.
            val pairedDevice = getBleDevice(id)
            if (pairedDevice != null) {
                connect(pairedDevice)
                setBleDevice(pairedDevice)
            } else {
                searchByImei(id)
            }
        }
    }

    override fun connect(bleDevice: BleDevice) {
        setBleDevice(bleDevice)
        BleManager.getInstance().connect(bleDevice, object : BleGattCallback() {
            override fun onStartConnect() {
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                // A connect failure reports the CONNECTION_FAILED message and is not retried.
                onError(BleCode.CONNECTION_FAILED.message)
            }

            override fun onConnectSuccess(
                bleDevice: BleDevice,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                // Notification setup is put off 200 ms after the connect callback and runs from
                // the timer.
                Observable.timer(200, TimeUnit.MILLISECONDS)
                    .subscribe {
                        notify(bleDevice)
                    }
            }

            override fun onDisConnected(
                isActiveDisConnected: Boolean,
                device: BleDevice?,
                gatt: BluetoothGatt?,
                status: Int
            ) {

            }
        })
    }

    override fun notify(bleDevice: BleDevice) {
        BleManager.getInstance().notify(
            bleDevice,
            serviceUUID,
            notifyUUID,
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    // The write runs only after notifications are on, so the reply cannot arrive
                    // before it is listened for. With no stored command, nothing is written.
                    command?.let { write(it.second) }
                }

                override fun onNotifyFailure(exception: BleException?) {
                    onError(BleCode.CONNECTION_FAILED.message)
                    disconnect(bleDevice)
                }

                override fun onCharacteristicChanged(data: ByteArray) {
                    // Only the first parsed content item is used, and an empty parse reports a
                    // fixed string instead of a BleCode message. Either way the link closes after
                    // this first notification, so one reply ends the session.
                    if (TftUtil.parseRespContent(data).isNotEmpty()) {
                        val respData = TftUtil.parseRespContent(data)[0]
                        processResponse(TftUtil.generateBleResponse(respData))
                    } else {
                        onBluetoothError("1:0:16")
                    }

                    disconnect(bleDevice)
                }

            }
        )
    }

    internal fun searchByImei(key: String) {
        var haveFindDevice = false
        // Keeps scanning until a result's IMEI equals key.
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                // Reset when each scan starts. A scan restarted from the Customs branch has its
                // own flag.
                haveFindDevice = false
            }

            override fun onScanning(result: BleDevice) {
                val imei = TftUtil.getImei(result)
                 if (imei == key) {
                    // A matching IMEI whose name contains "Customs" is never connected. The scan
                    // is cancelled, without reporting not found, and a new one started.
                    if (result.name.contains("Customs")) {
                        haveFindDevice = true
                        BleManager.getInstance().cancelScan()
                        searchByImei(key)
                    } else {
                        // Setting the flag before cancelling keeps onScanFinished from reporting
                        // DEVICE_NOT_FOUND. The match is stored under the key, then connected.
                        haveFindDevice = true
                        putBleDevice(key, result)
                        connect(result)
                        BleManager.getInstance().cancelScan()
                    }
                }
            }

            override fun onScanFinished(scanResultList: List<BleDevice>?) {
                // The not-found error fires only when no result in this scan matched the key.
                if (!haveFindDevice) {
                    onError(BleCode.DEVICE_NOT_FOUND.message)
                }

            }
        })
    }

    private fun write(command: ByteArray) {
        // If connect has not set a device, the write is skipped and no callback fires.
        val bleDevice = getBleDevice() ?: return
        BleManager.getInstance().write(
            bleDevice,
            serviceUUID,
            writeUUID,
            command,
            false,
            object : BleWriteCallback() {
                // Write success is not used, because completion is signalled by the reply
                // notification.
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {

                }

                // A write failure reports OPERATION_FAILED but leaves the link open.
                override fun onWriteFailure(exception: BleException?) {
                    onError(BleCode.OPERATION_FAILED.message)
                }
            }
        )
    }

    private fun processResponse(response: String) {
        // fields[0] is a status that counts as success only when 0, matching BleCode.SUCCESS. For
        // OPEN, fields[1] must also equal BleDeviceData.funcIdOfUnlock, so the list must hold
        // those indices. Example: status 0 with another function id is an error for OPEN but a
        // success for NONE.
        val fields = TftUtil.parseBleResp(response)
        // A null command takes the else branch.
        when (command?.first) {
            BluetoothCommand.OPEN -> {
                if (fields[0] == 0 && fields[1] == BleDeviceData.funcIdOfUnlock) {
                    disconnect(getBleDevice())
                    onSuccess(response)
                } else {
                    onBluetoothError(response)
                }
            }
            else -> {
                if (fields[0] == 0) {
                    disconnect(getBleDevice())
                    onSuccess(response)
                } else {
                    onBluetoothError(response)
                }
            }
        }

    }

    /**
     * Maps a command kind to its payload. OPEN builds it with TftCommands.open from the PASSWORD
     * config value, NONE gets an empty array, and any other kind throws IllegalArgumentException.
     */
    private fun getTopFlytechCommand(command: BluetoothCommand, config: CommandConfig): Pair<BluetoothCommand, ByteArray> {
        return when(command) {
            BluetoothCommand.OPEN -> Pair(
                command,
                TftCommands.open(config.getOrThrow(ConfigParam.PASSWORD, CommandConfig::getString))
            )
            BluetoothCommand.NONE -> Pair(
                command,
                ByteArray(0)
            )
            else -> {
                throw IllegalArgumentException("Command is not supported by TopFlyTech")
            }
        }
    }


    /**
     * Base-class error hook, routed to the same callback as reply errors.
     */
    override fun onError(error: String) {
        onBluetoothError(error)
    }

    /**
     * Codes 2, 12-15 and 17-19 have no entry, so lookups of them return null. Topflytech itself
     * uses only the messages of CONNECTION_FAILED, DEVICE_NOT_FOUND and OPERATION_FAILED.
     */
    enum class BleCode(val code: Int, val message: String) {
        // Success and basic errors
        SUCCESS(0, "Operation success"),
        INVALID_PASSWORD(1, "Invalid password"),
        INVALID_OPERATION_CODE(3, "Invalid operation code"),
        FORMAT_ERROR(4, "Format (length) error"),
        PARAMETER_OUT_OF_RANGE(5, "Parameter out of valid range"),
        OPERATION_NOT_SUPPORTED(6, "Operation not supported on this model"),
        PARAMETER_NOT_SET(7, "Parameter not set"),
        SYSTEM_BUSY(8, "System busy / Bluetooth command cache insufficient"),
        INCOMPLETE_COMMAND(9, "Incomplete command / frame loss in multi-frame command"),
        INSUFFICIENT_RESOURCES(10, "Insufficient resources / memory allocation failed"),
        POWER_OFF(11, "BG9X is powered off / communication failed"),
        EMPTY_RESPONSE(16, "Empty response data"),

        // Custom error codes (20-26)
        OPERATION_FAILED(20, "Operation failed"),
        DEVICE_NOT_FOUND(21, "Device not found via Bluetooth"),
        CONNECTION_FAILED(22, "Bluetooth connection failed"),
        CONNECTION_TIMEOUT(23, "Connection timed out"),
        DISCONNECT(24, "Disconnect"),
        PERMISSION_DENIED(25, "Permission denied"),
        BLUETOOTH_OFF(26, "Bluetooth is not turned on");

        companion object {
            /**
             * Built once when the companion starts. The codes are distinct, so associateBy drops
             * no entry.
             */
            private val codeMap = values().associateBy { it.code }

            /**
             * Example: fromCode(22) gives CONNECTION_FAILED, while fromCode(2) gives null.
             */
            fun fromCode(code: Int): BleCode? = codeMap[code]

            /**
             * Returns null for unknown codes rather than a fallback text.
             */
            fun getMessage(code: Int): String? = fromCode(code)?.message

            /**
             * True only for 0, without checking that the code is otherwise known.
             */
            fun isSuccess(code: Int): Boolean = code == SUCCESS.code
        }
    }
}
