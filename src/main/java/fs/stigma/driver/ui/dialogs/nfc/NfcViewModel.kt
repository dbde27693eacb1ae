/*
 * Drives an NFC dialog by turning user events into calls on three NFC use cases and folding their
 * streamed results into one observable UiState. onEvent is the single entry point: it routes to a
 * device lookup, an online command send or an offline command send. Each of these launches its own
 * coroutine in viewModelScope and collects a flow. All writes go through MutableStateFlow.update
 * on the shared _state, so the UI only ever sees complete snapshots. Command sends clear earlier
 * messages before collecting, so a new attempt never shows an old result.
 */
package fs.stigma.driver.ui.dialogs.nfc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fs.stigma.driver.data.network.utils.Resource
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import fs.stigma.driver.domain.model.nfc.NfcResult
import fs.stigma.driver.domain.usecase.nfc.GetDeviceByNfcUseCase
import fs.stigma.driver.domain.usecase.nfc.SendNfcCommandOfflineUseCase
import fs.stigma.driver.domain.usecase.nfc.SendNfcCommandUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.taltatia.nfc.pn01.PN01

class NfcViewModel(
    private val getDeviceByNfcUseCase: GetDeviceByNfcUseCase,
    private val sendNfcCommandUseCase: SendNfcCommandUseCase,
    private val sendNfcCommandOfflineUseCase: SendNfcCommandOfflineUseCase,
) : ViewModel() {

    /**
     * Immutable snapshot rendered by the dialog. An empty string in any message field means there
     * is nothing to show, which is why clearErrors resets them to "" rather than null.
     */
    data class UiState(
        val reading: Boolean = false,
        val loading: Boolean = false,
        val device: DomainDeviceDto? = null,
        val networkError: String = "",
        val systemError: String = "",
        val nfcError: String = "",
        val nfcSuccess: String = "",
        val showNfcNotEnabledDialog: Boolean = false,
    )

    /**
     * Only this class writes to the mutable flow. Observers get the read-only view below, and
     * update applies each change as an atomic read-modify-write on the current snapshot.
     */
    private val _state = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * The two sendCommand overloads are told apart only by their arguments: the event carrying a
     * device goes to the online variant, and the offline event goes to the one without a device.
     */
    fun onEvent(event: NfcEvent) {
        when (event) {
            is NfcEvent.Network.GetDevice -> getDevice(event.pn01, event.deviceId)
            is NfcEvent.Nfc.SendCommand -> sendCommand(
                event.pn01,
                event.device,
                event.command,
                event.resend
            )
            is NfcEvent.Nfc.SendCommandOffline -> sendCommand(event.pn01, event.command, event.resend)

            is NfcEvent.Ui.ShowNfcNotEnabledDialog -> _state.update { state ->
                state.copy(
                    showNfcNotEnabledDialog = event.show
                )
            }
        }
    }

    /**
     * Reads the device through the given PN01 reader and accepts it only if its id equals
     * deviceId. Loading marks the dialog as reading. Every rejection clears reading and loading.
     * An accepted device is stored, but reading and loading are left as they were.
     */
    private fun getDevice(pn01: PN01, deviceId: String) {
        viewModelScope.launch {
            getDeviceByNfcUseCase.invoke(pn01)
                .collect { deviceResource ->
                    when (deviceResource) {
                        is Resource.Success -> {
                            // The error is checked before the device, so a response carrying both
                            // is treated as a network error and its device is discarded.
                            val error = deviceResource.data.errorMessage
                            val device = deviceResource.data.device
                            if (error != null) {
                                _state.update { state ->
                                    state.copy(
                                        reading = false,
                                        networkError = error
                                    )
                                }
                                loading(false)
                            } else if (device == null) {
                                _state.update { state ->
                                    state.copy(
                                        reading = false,
                                        networkError = "Произошла ошибка"
                                    )
                                }
                                loading(false)
                            } else {
                                // Plain string equality: a read id of "A1" against an expected
                                // "a1" counts as a mismatch. It is reported as systemError, not
                                // networkError, so the UI can tell it apart from lookup failures.
                                when (device.id == deviceId) {
                                    false -> {
                                        _state.update { state ->
                                            state.copy(
                                                reading = false,
                                                systemError = "ID ЭПУ не совпадает"
                                            )
                                        }
                                        loading(false)
                                    }

                                    true -> {
                                        _state.update { state ->
                                            state.copy(
                                                device = device
                                            )
                                        }
                                    }
                                }
                            }
                        }

                        is Resource.Loading -> {
                            _state.update { state ->
                                state.copy(
                                    reading = true
                                )
                            }
                        }
                    }
                }
        }
    }

    /**
     * Sends a command to a device that was already looked up. clearErrors runs first so that a
     * previous success or error message disappears as soon as a new attempt starts.
     */
    private fun sendCommand(
        pn01: PN01,
        device: DomainDeviceDto,
        command: DeviceCommand,
        isResend: Boolean
    ) {
        viewModelScope.launch {
            clearErrors()
            // On a resend, reading is set again, since the earlier failure paths may have set it
            // to false.
            if (isResend) _state.update { state ->
                state.copy(
                    reading = true
                )
            }

            // Mapping: Loading sets loading; NfcError clears loading but keeps reading, so the
            // reader stays active; NotEnabled and SystemError clear both flags; DeviceInfo changes
            // nothing.
            sendNfcCommandUseCase.invoke(pn01, device, command)
                .collect { result ->
                    when (result) {
                        is NfcResult.NfcError -> _state.update { state ->
                            state.copy(
                                loading = false,
                                nfcError = result.error
                            )
                        }

                        is NfcResult.Loading -> loading(true)
                        is NfcResult.Success -> _state.update { state ->
                            state.copy(
                                loading = false,
                                nfcSuccess = "Команда «${command.commandName}» отправлена"
                            )
                        }

                        is NfcResult.NfcNotEnabled -> _state.update { state ->
                            state.copy(
                                reading = false,
                                loading = false,
                                showNfcNotEnabledDialog = true
                            )
                        }

                        is NfcResult.DeviceInfo -> {
                        }

                        is NfcResult.SystemError -> _state.update { state ->
                            state.copy(
                                reading = false,
                                loading = false,
                                systemError = result.error
                            )
                        }
                    }
                }
        }
    }

    /**
     * Offline counterpart with no device argument. It differs from the online variant in one case:
     * Loading sets reading to true instead of loading, while Success and NfcError still clear
     * loading.
     */
    private fun sendCommand(pn01: PN01, command: DeviceCommand, isResend: Boolean) {
        viewModelScope.launch {
            clearErrors()
            if (isResend) _state.update { state ->
                state.copy(
                    reading = true
                )
            }

            sendNfcCommandOfflineUseCase.invoke(pn01, command)
                .collect { result ->
                    when (result) {
                        is NfcResult.NfcError -> _state.update { state ->
                            state.copy(
                                loading = false,
                                nfcError = result.error
                            )
                        }

                        is NfcResult.Loading -> _state.update { state ->
                            state.copy(
                                reading = true
                            )
                        }

                        is NfcResult.Success -> _state.update { state ->
                            state.copy(
                                loading = false,
                                nfcSuccess = "Команда «${command.commandName}» отправлена"
                            )
                        }

                        is NfcResult.NfcNotEnabled -> _state.update { state ->
                            state.copy(
                                reading = false,
                                loading = false,
                                showNfcNotEnabledDialog = true
                            )
                        }

                        is NfcResult.DeviceInfo -> {
                        }

                        is NfcResult.SystemError -> _state.update { state ->
                            state.copy(
                                reading = false,
                                loading = false,
                                systemError = result.error
                            )
                        }
                    }

                }
        }
    }

    /**
     * Touches only the loading flag and keeps the rest of the snapshot as it is.
     */
    private fun loading(isLoading: Boolean) {
        _state.update { state ->
            state.copy(
                loading = isLoading
            )
        }
    }

    /**
     * Clears every message field at once, including nfcSuccess, but leaves the reading, loading,
     * device and dialog flags untouched.
     */
    private fun clearErrors() {
        _state.update { state ->
            state.copy(
                networkError = "",
                systemError = "",
                nfcError = "",
                nfcSuccess = ""
            )
        }
    }

}
