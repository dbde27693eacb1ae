/*
 * Abstract base for Bluetooth LE tracker devices built on the shared FastBle BleManager singleton.
 * createDevice picks a concrete subclass by DomainDeviceType, wires the caller's callbacks into it
 * and returns it already passed through initBle. Subclasses supply the service, write and notify
 * UUIDs and their own connect, notify and MTU steps. checkPermission gates each action on
 * Bluetooth being available, and bleDeviceMap caches devices by key for search-based sending.
 */
package fs.stigma.driver.data.bluetooth

import android.bluetooth.BluetoothDevice
import androidx.activity.ComponentActivity
import com.clj.fastble.BleManager
import com.clj.fastble.data.BleDevice
import fs.stigma.driver.data.bluetooth.device.Jointech701
import fs.stigma.driver.data.bluetooth.device.Jointech709
import fs.stigma.driver.data.bluetooth.device.Topflytech
import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import java.lang.ref.WeakReference

abstract class Device {

    /**
     * Held weakly so the device object does not keep the activity alive.
     */
    private var context: WeakReference<ComponentActivity>? = null

    /**
     * Filled through putBleDevice and read by getBleDevice(key); putting an existing key replaces
     * the earlier device.
     */
    private val bleDeviceMap: MutableMap<String, BleDevice> = mutableMapOf()
    protected fun getBleDevice(
        key: String
    ): BleDevice? {
        return bleDeviceMap[key]
    }

    fun putBleDevice(
        key: String,
        bleDevice: BleDevice
    ) {
        bleDeviceMap[key] = bleDevice
    }

    /**
     * Must run before any BLE call. BleManager is a singleton, so each new device re-initialises
     * the same shared manager, and the last settings win. Returns this so createDevice can chain
     * it.
     */
    fun initBle(activity: ComponentActivity): Device {
        context = WeakReference(activity)

        // The activity was stored just above, so the double non-null assertion holds here; only
        // its application context is passed to the manager.
        BleManager.getInstance().init(context!!.get()!!.application)
        // Allows one reconnect attempt with a 5000 ms interval, and a 15000 ms limit on each
        // operation.
        BleManager.getInstance()
            .enableLog(true)
            .setReConnectCount(1, 5000)
            .setOperateTimeout(15000)
        return this
    }

    protected abstract fun getWriteUUID(): String

    protected abstract fun getNotifyUUID(): String

    protected abstract fun getServiceUUID(): String

    protected abstract fun getBleDevice(): BleDevice?

    protected abstract fun setBleDevice(bleDevice: BleDevice?)

    protected fun disconnect(bleDevice: BleDevice?) {
        BleManager.getInstance().disconnect(bleDevice)
    }

    protected abstract fun setMtu(bleDevice: BleDevice)

    protected abstract fun notify(bleDevice: BleDevice)

    protected abstract fun connect(bleDevice: BleDevice)

    protected abstract fun onError(error: String)

    abstract fun <T> sendCommand(
        device: BluetoothDevice,
        command: T,
        config: CommandConfig
    )

    abstract fun <T> sendCommandThroughSearch(
        key: String,
        command: T,
        config: CommandConfig
    )
    /**
     * If BLE is unsupported or switched off, it asks to enable Bluetooth and reports an error
     * instead of running the listener. The action is then dropped, not queued.
     */
    protected fun checkPermission(listener: IActionListener) {
        if (!BleManager.getInstance().isSupportBle || !BleManager.getInstance().isBlueEnable) {
            BleManager.getInstance().enableBluetooth()
            onError("Bluetooth is not turned on")
            return
        }

        listener.run()
    }

    fun interface IActionListener {
        fun run()
    }

    companion object {
        fun createDevice(
            type: DomainDeviceType,
            activity: ComponentActivity,
            onSuccess: (String) -> Unit,
            onBluetoothError: (String) -> Unit,
            onBluetoothResponse: (String) -> Unit
        ): Device {
            when (type) {
                DomainDeviceType.JOINTECH_709A, DomainDeviceType.AGAT -> {
                    // AGAT uses the same Jointech709 class with a protocol flag, rather than a
                    // separate subclass.
                    val isAgat = type == DomainDeviceType.AGAT
                    return Jointech709(
                        onBluetoothError = { onBluetoothError.invoke(it) },
                        onSuccess = { onSuccess(it.name) },
                        onBluetoothResponse = { onBluetoothResponse.invoke(it) },
                        agatProtocol = isAgat
                    ).initBle(activity)
                }

                DomainDeviceType.JOINTECH -> {
                    return Jointech701(
                        activity = activity,
                        onBluetoothError = { onBluetoothError.invoke(it) },
                        onSuccess = { onSuccess(it.name) },
                    ).initBle(activity)
                }

                DomainDeviceType.TOPFLYTECH -> {
                    // Topflytech's success callback already yields a String, so onSuccess is
                    // passed as is; the Jointech branches map their result through name.
                    return Topflytech(
                        onBluetoothError = { onBluetoothError.invoke(it) },
                        onSuccess = onSuccess
                    ).initBle(activity)
                }

                else -> {
                    // Any other type, including ones added to DomainDeviceType later, fails here
                    // at creation time.
                    throw IllegalArgumentException("Unsupported device type")
                }
            }
        }
    }
}
