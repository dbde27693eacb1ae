/*
 * Runs a connect, send and disconnect cycle against a KG seal, addressed by MAC, off the main
 * thread, and reports the outcome through CommandCallback. runCommandAsync gets a new adapter from
 * KGPluginFactory and launches on the IO dispatcher. It switches to Main before each callback
 * inside the coroutine. Failures report and return early, and the finally block disconnects on
 * every path once the coroutine starts.
 */
package kg.gti.jointech.module

import android.content.Context
import kg.gti.jointech.module.sdk.ble.BluetoothDeviceAdapter
import kg.gti.jointech.module.sdk.model.DeviceCommand
import kg.gti.jointech.module.sdk.model.DeviceResponse
import kg.gti.jointech.module.sdk.types.DomainDeviceType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * PluginCommandHelper centralizes common Bluetooth command flows.
 */
object PluginCommandHelper {

    interface CommandCallback {
        fun onResult(success: Boolean, message: String, response: DeviceResponse?)
    }

    fun runCommandAsync(
        context: Context,
        macAddress: String,
        command: DeviceCommand,
        callback: CommandCallback
    ) {
        // The adapter is given the application context rather than the caller's Context.
        val appContext = context.applicationContext
        // The cast gives null if no adapter is returned or it is not a BluetoothDeviceAdapter.
        // That case reports synchronously on the caller's thread, not on Main.
        val adapter = KGPluginFactory(appContext).createAdapter(DomainDeviceType.KG_SEAL) as? BluetoothDeviceAdapter
        if (adapter == null) {
            callback.onResult(false, "KG plugin adapter not available", null)
            return
        }

        // Work runs on IO; results are dispatched on main thread
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val connect = adapter.connect(macAddress)
                if (connect.isFailure) {
                    withContext(Dispatchers.Main) {
                        callback.onResult(false, connect.exceptionOrNull()?.message ?: "Connect failed", null)
                    }
                    return@launch
                }

                val send = adapter.sendCommand(command)
                if (send.isFailure) {
                    withContext(Dispatchers.Main) {
                        callback.onResult(false, send.exceptionOrNull()?.message ?: "Send command failed", null)
                    }
                    return@launch
                }

                // The response's success flag becomes the callback's result and its data the
                // message. A null response reports false with an empty message.
                val resp = send.getOrNull()
                withContext(Dispatchers.Main) {
                    callback.onResult(resp?.success == true, resp?.data ?: "", resp)
                }
            } catch (t: Throwable) {
                withContext(Dispatchers.Main) {
                    callback.onResult(false, t.message ?: "Unexpected error", null)
                }
            } finally {
                // This runs after success, early returns and caught exceptions alike.
                adapter.disconnect()
            }
        }
    }
}
