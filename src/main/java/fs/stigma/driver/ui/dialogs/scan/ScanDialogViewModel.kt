/*
 * Keeps the scan dialog's screen state in one StateFlow and turns dialog events into state
 * changes, device lookups and Bluetooth commands. onEvent dispatches each event: simple flags are
 * changed in place, while lookup and command events launch a coroutine in viewModelScope. Each
 * coroutine first resets the message fields, then collects a use-case flow and maps every emitted
 * result onto UiState. Two sendBluetoothCommand overloads share this pattern: one works from a
 * device returned by the server, the other from a raw scanned value. Every write goes through
 * update on _state, so each change is an atomic copy of the latest state.
 */
package fs.stigma.driver.ui.dialogs.scan

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fs.stigma.driver.data.network.utils.Resource
import fs.stigma.driver.data.network.utils.asResult
import fs.stigma.driver.domain.model.bluetooth.BluetoothResult
import fs.stigma.driver.domain.model.bluetooth.ConfigParam
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.bluetooth.commandConfig
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.usecase.bluetooth.SendBluetoothCommandOfflineUseCase
import fs.stigma.driver.domain.usecase.bluetooth.SendBluetoothCommandUseCase
import fs.stigma.driver.domain.usecase.device.GetDeviceByScanUseCase
import fs.stigma.driver.ui.dialogs.error.InvalidServerDataType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The three use cases are injected, so this class only translates their results into UI fields and
 * holds no Bluetooth or network logic itself.
 */
class ScanDialogViewModel(
    private val sendBluetoothCommandUseCase: SendBluetoothCommandUseCase,
    private val sendBluetoothCommandOfflineUseCase: SendBluetoothCommandOfflineUseCase,
    private val getDeviceByScanUseCase: GetDeviceByScanUseCase,
) : ViewModel() {

    /**
     * The only mutable copy of the state; the UI reads the read-only view below and changes it
     * only by sending events to onEvent.
     */
    private val _state = MutableStateFlow(UiState())
    val state = _state.asStateFlow()

    fun onEvent(event: ScanDialogEvent) {
        when (event) {
            // System
            is ScanDialogEvent.System.SetBluetoothEnabled -> {
                // This always sets the flag to true, whatever the event carries; only a NotEnabled
                // command result sets it back to false.
                _state.update {
                    it.copy(bluetoothEnabled = true)
                }
            }

            is ScanDialogEvent.System.SetFlashlightAvailable -> {
                _state.update {
                    it.copy(flashlightAvailable = true)
                }
            }

            is ScanDialogEvent.System.ToggleFlashlight -> {
                // The flip reads the current value inside update, so two quick toggles flip twice
                // from the latest state rather than from a stale copy.
                _state.update {
                    it.copy(flashlightOn = !it.flashlightOn)
                }
            }

            // UI
            is ScanDialogEvent.Ui.CloseInvalidServerDataDialog -> {
                _state.update {
                    it.copy(serverError = null)
                }
            }

            is ScanDialogEvent.Ui.CloseTutorialDialog -> {
                _state.update {
                    it.copy(showTutorialDialog = false)
                }
            }

            is ScanDialogEvent.Ui.ShowManualInputDialog -> {
                // The event's own flag is stored, so the same event both opens and closes the
                // manual input dialog.
                _state.update {
                    it.copy(showManualInputDialog = event.show)
                }
            }

            // Network
            is ScanDialogEvent.Network.GetDevice -> {
                // The scanned value is stored before the lookup starts, so it stays in state even
                // if the request fails.
                _state.update { it.copy(scanValue = event.scanValue) }
                getDevice(event)
            }

            // Bluetooth
            is ScanDialogEvent.Bluetooth.SendCommand -> {
                sendBluetoothCommand(event.activity, event)
            }

            is ScanDialogEvent.Bluetooth.SendCommandOffline -> {
                _state.update { it.copy(scanValue = event.scanValue) }
                sendBluetoothCommand(
                    activity = event.activity,
                    type = event.type,
                    mac = event.scanValue,
                    command = event.command
                )
            }
        }
    }

    // Network
    private fun getDevice(event: ScanDialogEvent.Network.GetDevice) {
        viewModelScope.launch {
            // Clearing runs before collection, so messages from an earlier attempt disappear as
            // soon as a new attempt begins.
            clearErrors()
            getDeviceByScanUseCase.invoke(event.scanValue, event.deviceType, event.manual)
                .asResult()
                .collect { result ->
                    when (result) {
                        is Resource.Loading -> {
                            loading(true)
                        }

                        is Resource.Success -> {
                            // Checks run in a fixed order: a server message wins, then a missing
                            // device, then an ID mismatch; only a device that passes all three is
                            // stored.
                            val device = result.data.device
                            val networkMessage = result.data.errorMessage

                            if (networkMessage != null) {
                                _state.update {
                                    it.copy(networkError = networkMessage)
                                }

                                loading(false)
                            } else if (device == null) {
                                _state.update {
                                    it.copy(networkError = "Произошла ошибка")
                                }

                                loading(false)
                            } else if (event.deviceId != device.id) {
                                _state.update {
                                    it.copy(systemError = "ID ЭПУ не совпадает")
                                }

                                loading(false)
                            } else {
                                _state.update {
                                    it.copy(device = device)
                                }
                            }
                        }
                    }
                }
        }
    }

    // Bluetooth
    private fun sendBluetoothCommand(
        activity: ComponentActivity,
        event: ScanDialogEvent.Bluetooth.SendCommand
    ) {
        viewModelScope.launch {
            clearErrors()
            sendBluetoothCommandUseCase.invoke(
                activity = activity,
                device = event.device,
                command = event.command,
                config = setCommandConfig(event.device)
            ).collect {
                // Every result is logged under the tag BLUETOOTH before it is handled, Loading
                // included.
                Log.d("BLUETOOTH", it.toString())
                when (it) {
                    is BluetoothResult.Loading -> {
                        loading(true)
                    }

                    is BluetoothResult.BluetoothError -> {
                        _state.update { uiState ->
                            uiState.copy(
                                bluetoothError = it.error,
                                loading = false
                            )
                        }
                    }

                    is BluetoothResult.SystemError -> {
                        // The use case's error text is matched exactly. The two known texts become
                        // serverError values, which open the invalid-server-data dialog that
                        // CloseInvalidServerDataDialog dismisses. Any other text goes to
                        // systemError unchanged.
                        when (it.error) {
                            "MAC is null" -> {
                                _state.update { uiState ->
                                    uiState.copy(serverError = InvalidServerDataType.MAC)
                                }
                            }

                            "PASSWORD is null" -> {
                                _state.update { uiState ->
                                    uiState.copy(serverError = InvalidServerDataType.PASSWORD)
                                }
                            }

                            else -> {
                                _state.update { uiState ->
                                    uiState.copy(systemError = it.error)
                                }
                            }
                        }

                        // Loading is turned off once, after whichever of the three branches ran.
                        loading(false)
                    }

                    is BluetoothResult.Success -> {
                        _state.update { uiState ->
                            uiState.copy(
                                bluetoothSuccess = "Команда «${event.command.commandName}» отправлена",
                                loading = false
                            )
                        }
                    }

                    is BluetoothResult.NotEnabled -> {
                        // Marking Bluetooth as disabled lets the UI ask the user to enable it;
                        // SetBluetoothEnabled restores the flag afterwards.
                        _state.update { uiState ->
                            uiState.copy(loading = false, bluetoothEnabled = false)
                        }
                    }
                }
            }
        }
    }

    /**
     * The offline overload has no device object and no password. Its SystemError results are never
     * mapped to serverError; they always go straight to systemError.
     */
    private fun sendBluetoothCommand(
        activity: ComponentActivity,
        type: DomainDeviceType,
        mac: String,
        command: DeviceCommand
    ) {
        viewModelScope.launch {
            clearErrors()
            sendBluetoothCommandOfflineUseCase.invoke(
                activity = activity,
                command = command,
                mac = mac,
                type = type,
                config = setCommandConfig(mac, type)
            ).collect {
                when (it) {
                    is BluetoothResult.Loading -> {
                        loading(true)
                    }

                    is BluetoothResult.BluetoothError -> {
                        _state.update { uiState ->
                            uiState.copy(
                                bluetoothError = it.error,
                                loading = false
                            )
                        }
                    }

                    is BluetoothResult.SystemError -> {
                        _state.update { uiState ->
                            uiState.copy(
                                systemError = it.error,
                                loading = false
                            )
                        }
                    }

                    is BluetoothResult.Success -> {
                        _state.update { uiState ->
                            uiState.copy(
                                bluetoothSuccess = "Команда «${command.commandName}» отправлена",
                                loading = false
                            )
                        }
                    }

                    is BluetoothResult.NotEnabled -> {
                        _state.update { uiState ->
                            uiState.copy(loading = false, bluetoothEnabled = false)
                        }
                    }
                }
            }
        }
    }

    /**
     * For AGAT devices the MAC is the last part of the ID split on underscores, so an ID of
     * "a_b_1122" gives "1122", and an ID with no underscore gives the whole ID. Other types use
     * the device's mac field. The password is always set.
     */
    private fun setCommandConfig(device: DomainDeviceDto) = commandConfig {
        set(
            ConfigParam.MAC,
            if (device.type == DomainDeviceType.AGAT) device.id.split("_").last()
            else device.mac
        )
        set(ConfigParam.PASSWORD, device.password)
    }

    /**
     * For AGAT the scanned value gets five zeros in front, so "123" becomes "00000123". Other
     * types pass the value unchanged. No password is set on this path.
     */
    private fun setCommandConfig(mac: String, type: DomainDeviceType) = commandConfig {
        set(
            ConfigParam.MAC,
            if (type == DomainDeviceType.AGAT) "00000$mac" else mac
        )
    }

    /**
     * A small helper so every branch sets the loading flag the same way.
     */
    private fun loading(isLoading: Boolean) {
        _state.update { it.copy(loading = isLoading) }
    }

    /**
     * Only the four string messages are reset; serverError and device stay as they were.
     */
    private fun clearErrors() {
        _state.update {
            it.copy(
                systemError = "",
                networkError = "",
                bluetoothError = "",
                bluetoothSuccess = ""
            )
        }
    }

    /**
     * The defaults show the tutorial dialog on first display and assume Bluetooth is enabled until
     * a command reports otherwise.
     */
    data class UiState(
        val device: DomainDeviceDto? = null,
        val scanValue: String = "",
        val systemError: String = "",
        val networkError: String = "",
        val serverError: InvalidServerDataType? = null,
        val bluetoothError: String = "",
        val bluetoothSuccess: String = "",
        val loading: Boolean = false,
        val bluetoothEnabled: Boolean = true,
        val flashlightAvailable: Boolean = false,
        val flashlightOn: Boolean = false,
        val showTutorialDialog: Boolean = true,
        val showManualInputDialog: Boolean = false,
    )
}
