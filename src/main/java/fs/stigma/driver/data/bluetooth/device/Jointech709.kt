/*
 * Sends one text command to a Jointech709 lock over BLE through FastBle. The command comes from a
 * DeviceCommand plus its config. sendCommand connects straight to a given device, while
 * sendCommandThroughSearch first scans for a device whose name contains a key. After connecting,
 * the code waits 200 ms and enables notifications; once they are on it requests an MTU of 240, and
 * once the MTU changes it writes the command. The reply that arrives on the notify characteristic
 * goes to onBluetoothResponse, and then finish clears the pending command and disconnects. The
 * fields bleDevice, command, commands and the single 15 s main-looper timeout are shared by all
 * these callbacks and overwritten on each send.
 */
package fs.stigma.driver.data.bluetooth.device

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.callback.BleNotifyCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException

import fs.stigma.driver.data.bluetooth.Device
import fs.stigma.driver.data.bluetooth.utils.BluetoothCommand
import fs.stigma.driver.data.bluetooth.utils.CommandConverter
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.ConfigParam
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand

import io.reactivex.rxjava3.core.Observable

import java.util.concurrent.TimeUnit

/**
 * onBluetoothError receives message strings, onSuccess receives the command enum once its write
 * succeeds, and onBluetoothResponse receives each notification decoded as a String.
 */
class Jointech709(
    val onBluetoothError: (String) -> Unit,
    val onSuccess: (BluetoothCommand) -> Unit,
    val onBluetoothResponse: (String) -> Unit,
    agatProtocol: Boolean
) : Device() {
    private var bleDevice: BleDevice? = null
    override fun getBleDevice(): BleDevice? {
        return bleDevice
    }

    override fun setBleDevice(bleDevice: BleDevice?) {
        this.bleDevice = bleDevice
    }

    /**
     * agatProtocol only chooses the service UUID (fff1 instead of fff0); the write and notify
     * characteristics are the same in both cases.
     */
    private val serviceUUID =
        if (agatProtocol) "0000fff1-0000-1000-8000-00805f9b34fb" else "0000fff0-0000-1000-8000-00805f9b34fb"
    override fun getServiceUUID() = this.serviceUUID

    override fun getWriteUUID(): String = "0000fff2-0000-1000-8000-00805f9b34fb"
    override fun getNotifyUUID(): String = "0000fff3-0000-1000-8000-00805f9b34fb"

    /**
     * When commands is null, the first notification ends the session and a write failure goes to
     * onError. Otherwise a write failure is handed to the write callback as FAILED.
     */
    private var command: Pair<BluetoothCommand, String>? = null
    private var commands: List<Pair<BluetoothCommand, String>>? = null


    private val handler = Handler(Looper.getMainLooper())
    /**
     * Fires only if no notification, write result or failure callback removes it first. It reports
     * a timeout and disconnects whatever device is current at that moment.
     */
    private val timeoutRunnable = Runnable {
        onBluetoothError(BleCode.CONNECTION_TIMEOUT.message)
        disconnect(bleDevice)
    }

    /**
     * No timeout is posted on this path, so a connection that never answers reports nothing unless
     * FastBle calls onConnectFail.
     */
    override fun <T> sendCommand(
        device: BluetoothDevice,
        command: T,
        config: CommandConfig
    ) {
        val bleDevice = BleDevice(device)
        if (command is DeviceCommand) {
            this.command =
                getJointechCommand(
                    CommandConverter.convertFromDeviceCommand(command),
                    config = config
                )
            if (this.command?.second.isNullOrEmpty())return
            connect(bleDevice)
        } else {
            onBluetoothError("Unrecognized command type")
        }
    }

    override fun <T> sendCommandThroughSearch(
        key: String,
        command: T,
        config: CommandConfig
    ) {
        if (command is DeviceCommand) {
            this.command =
                getJointechCommand(
                    CommandConverter.convertFromDeviceCommand(command),
                    config = config
                )
            if (this.command?.second.isNullOrEmpty())return
            // Fifteen seconds covers the whole scan, connect, notify, MTU and write chain.
            handler.postDelayed(timeoutRunnable, 15000L)
            searchByName(key)
        } else {
            onBluetoothError("Unrecognized command type")
        }
    }

    override fun connect(bleDevice: BleDevice) {
        setBleDevice(bleDevice)
        BleManager.getInstance().connect(bleDevice, object : BleGattCallback() {
            override fun onStartConnect() {
            }

            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException?) {
                handler.removeCallbacks(timeoutRunnable)
                onError(BleCode.CONNECTION_FAILED.message)
            }

            override fun onConnectSuccess(
                bleDevice: BleDevice,
                gatt: BluetoothGatt?,
                status: Int
            ) {
                // Observable.timer emits on RxJava's computation scheduler, so notify runs off the
                // main thread. The subscription is not stored, so the delay cannot be cancelled.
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
            getServiceUUID(),
            getNotifyUUID(),
            object : BleNotifyCallback() {
                override fun onNotifySuccess() {
                    setMtu(bleDevice)
                }

                override fun onCharacteristicChanged(data: ByteArray?) {
                    this@Jointech709.handler.removeCallbacks(timeoutRunnable)
                    // A null payload becomes an empty string; the bytes are decoded with the
                    // platform default charset.
                    onBluetoothResponse(String(data ?: ByteArray(0)))
                    // With no command list, the first notification is taken as the whole reply, so
                    // later notifications from the same session are never read.
                    if (this@Jointech709.commands == null) finish(bleDevice)
                }

                override fun onNotifyFailure(exception: BleException?) {
                    this@Jointech709.handler.removeCallbacks(timeoutRunnable)
                    onError(BleCode.CONNECTION_FAILED.message)
                    disconnect(bleDevice)
                }

            })

    }


    override fun setMtu(bleDevice: BleDevice) {
        // The write is sent only from onMtuChanged; if the MTU request fails, the error is reported
        // and the link dropped.
        BleManager.getInstance().setMtu(bleDevice, 240, object : BleMtuChangedCallback() {
            override fun onSetMTUFailure(exception: BleException?) {
                this@Jointech709.handler.removeCallbacks(timeoutRunnable)
                onError(BleCode.CONNECTION_FAILED.message)
                disconnect(bleDevice)
            }

            override fun onMtuChanged(mtu: Int) {
                // Writes only the text part of the pending command; if finish already cleared it,
                // nothing is sent.
                command?.let { write(it.second) }
            }

        })
    }

    override fun onError(error: String) {
        onBluetoothError(error)
    }

    private fun write(
        command: String,
        callback: (WriteStatus) -> Unit = {}
    ) {
        val data = command.toByteArray()
        // With no current device, the method returns without calling the callback, so the caller
        // hears nothing.
        if (getBleDevice() == null) return
        BleManager.getInstance().write(
            getBleDevice(), getServiceUUID(), getWriteUUID(), data, false,
            object : BleWriteCallback() {
                override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                    Log.d("Bluetooth", "Write -> $command")
                    // Reports the command held in the field at the time of success, not the string
                    // parameter.
                    onSuccess(this@Jointech709.command!!.first)
                    this@Jointech709.handler.removeCallbacks(timeoutRunnable)
                    callback(WriteStatus.SUCCESS)
                }

                override fun onWriteFailure(exception: BleException?) {
                    this@Jointech709.handler.removeCallbacks(timeoutRunnable)
                    // In single-command mode the error is reported, but the link is left
                    // connected.
                    if (this@Jointech709.commands != null) {
                        callback(WriteStatus.FAILED)
                    } else {
                        onError(BleCode.CONNECTION_FAILED.message)
                    }
                }
            })
    }

    private fun searchByName(
        key: String
    ) {
        var haveFindDevice = false
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                haveFindDevice = false
            }

            override fun onScanning(bleDevice: BleDevice) {
                // The name match is a case-sensitive substring test. The first match is cached
                // under key, connected, and the scan is cancelled, so onScanFinished then sees
                // haveFindDevice true.
                if (bleDevice.name?.contains(key) == true) {
                    haveFindDevice = true
                    putBleDevice(key, bleDevice)
                    connect(bleDevice = bleDevice)
                    BleManager.getInstance().cancelScan()
                }
            }

            override fun onScanFinished(scanResultList: MutableList<BleDevice>?) {
                if (!haveFindDevice) {
                    this@Jointech709.handler.removeCallbacks(timeoutRunnable)
                    // The not-found message comes from Topflytech's BleCode, not from this class's
                    // enum.
                    onError(Topflytech.BleCode.DEVICE_NOT_FOUND.message)
                }
            }
        })
    }

    private fun getJointechCommand(
        command: BluetoothCommand,
        config: CommandConfig
    ): Pair<BluetoothCommand, String> {
        val mac = config.getOrThrow(ConfigParam.MAC, CommandConfig::getString)
        // For WAKE_UP with MAC value M, the text is "(M,1,001,BASE,1)". For OPEN with password P,
        // it is "(M,1,001,ELOCK,5,1,P)". Any other command throws IllegalArgumentException out of
        // the send method.
        return command to when (command) {
            BluetoothCommand.OPEN -> "($mac,1,001,ELOCK,5,1,${config.getOrThrow(ConfigParam.PASSWORD, CommandConfig::getString)})"
            BluetoothCommand.WAKE_UP -> "($mac,1,001,BASE,1)"
            else -> throw IllegalArgumentException("Unknown command")
        }
    }

    /**
     * Both fields are cleared before disconnecting, so a late write success that reads command
     * would find it null.
     */
    private fun finish(bleDevice: BleDevice) {
        command = null
        commands = null
        disconnect(bleDevice)
    }

    /**
     * Pairs a numeric code with the message string that is passed to onBluetoothError.
     */
    enum class BleCode(val code: Int, val message: String) {
        SUCCESS(0, "Operation success"),
        OPERATION_FAILED(1, "Operation failed"),
        DEVICE_NOT_FOUND(2, "Device not found via Bluetooth"),
        CONNECTION_FAILED(3, "Bluetooth connection failed"),
        PASSWORD_ERROR(4, "Incorrect password"),
        CONNECTION_TIMEOUT(5, "Connection timed out"),
        DISCONNECT(6, "Disconnect"),
        PERMISSION_DENIED(7, "Permission denied"),
        BLUETOOTH_OFF(8, "Bluetooth is not turned on");

        companion object
    }

    /**
     * The default write callback is empty, so these statuses matter only to callers that supply
     * their own callback.
     */
    enum class WriteStatus {
        SUCCESS,
        FAILED
    }
}
