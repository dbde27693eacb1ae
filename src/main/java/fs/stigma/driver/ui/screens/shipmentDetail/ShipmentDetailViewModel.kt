/*
 * Keeps the shipment detail screen's state in one immutable UiState, published through a StateFlow
 * and changed only through onEvent. Network events start coroutines in viewModelScope that collect
 * use-case flows and fold each emission into the state: the current shipment, the app version
 * check and the app download. Device handling runs in order: ShowChooseCommandDialog works out a
 * device type and a command set, OnDeviceUnlock stores the chosen command and opens a scan or NFC
 * dialog by type, and the close events reset the selection. UpdateAppVersion relies on a version
 * stored by an earlier update check.
 */
package fs.stigma.driver.ui.screens.shipmentDetail

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fs.stigma.driver.data.network.utils.Resource
import fs.stigma.driver.data.network.utils.asResult
import fs.stigma.driver.data.network.utils.update.DownloadStatus
import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceType
import fs.stigma.driver.domain.model.network.update.DomainAppVersion
import fs.stigma.driver.domain.model.network.update.VersionResult
import fs.stigma.driver.domain.usecase.shipment.GetCurrentShipmentUseCase
import fs.stigma.driver.domain.usecase.update.CheckForUpdateUseCase
import fs.stigma.driver.domain.usecase.update.DownloadLatestAppUseCase
import fs.stigma.driver.ui.mapper.ShipmentMapper
import fs.stigma.driver.ui.model.shipment.Shipment
import fs.stigma.driver.ui.model.shipment.ShipmentStatus
import fs.stigma.driver.ui.utils.command.CommandsUtil
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShipmentDetailViewModel(
    private val preferenceManager: PreferenceManager,
    private val getCurrentShipmentUseCase: GetCurrentShipmentUseCase,
    private val checkForUpdateUseCase: CheckForUpdateUseCase,
    private val downloadLatestVersionUseCase: DownloadLatestAppUseCase,
) : ViewModel() {

    /**
     * Every write uses update with copy. Because update retries its lambda on contention, writes
     * from the several collecting coroutines do not drop each other's fields.
     */
    private val _state = MutableStateFlow(UiState())
    val state = _state.asStateFlow()

    private val shipmentMapper = ShipmentMapper()

    fun onEvent(event: ShipmentDetailEvent) {
        when (event) {
            is ShipmentDetailEvent.Network.GetShipment -> {
                getShipment()
            }

            is ShipmentDetailEvent.Network.CheckForUpdate -> {
                checkForUpdate()
            }

            is ShipmentDetailEvent.Network.UpdateAppVersion -> {
                // Only checkForUpdate sets newVersion, and only on VersionResult.Available, so
                // before that this event does nothing.
                val version = _state.value.newVersion
                if (version != null) {
                    downloadLatestApp(event.activity, version)
                    // The download collector clears updating again on RequirePermission, Failed or
                    // Completed.
                    _state.update { it.copy(updating = true) }
                }
            }

            is ShipmentDetailEvent.Ui.ShowChooseCommandDialog -> {
                val deviceType = getDeviceTypeById(event.deviceId)
                // The command set depends on the device type and on the shipment status, which
                // stays null until getShipment has stored a shipment.
                val commands = CommandsUtil.prepareCommandSet(
                    deviceType,
                    _state.value.shipment?.shipmentStatus
                )
                // An empty set opens the notice dialog instead and leaves any earlier selection as
                // it was.
                if (commands.isEmpty()) {
                    _state.update { it.copy(showActionsNotAvailableDialog = true) }
                } else {
                    _state.update {
                        it.copy(
                            selectedDeviceId = event.deviceId,
                            selectedDeviceType = deviceType,
                            commandSet = commands,
                            showChooseCommandDialog = true
                        )
                    }
                }
            }

            is ShipmentDetailEvent.Ui.CloseActionsNotAvailableDialog -> {
                _state.update { it.copy(showActionsNotAvailableDialog = false) }
            }

            is ShipmentDetailEvent.Ui.CloseWirelessCommunicationDialogs -> {
                // The selection is reset along with hiding the dialogs, so a later unlock starts
                // from UNSUPPORTED and DeviceCommand.NONE.
                clearDeviceInfo()
                _state.update { it.copy(showScanDialog = false, showNfcDialog = false) }
            }

            is ShipmentDetailEvent.Ui.CloseChooseCommandDialog -> {
                clearDeviceInfo()
                _state.update { it.copy(showChooseCommandDialog = false) }
            }

            is ShipmentDetailEvent.Ui.CloseAppUpdateDialog -> {
                _state.update { it.copy(showUpdateAppDialog = false) }
            }

            is ShipmentDetailEvent.System.OnDeviceUnlock -> {
                // The command dialog closes here, and the device type stored by
                // ShowChooseCommandDialog picks the next dialog. For example, id "TF123" gives
                // TOPFLYTECH and opens the scan dialog, while "PN01-7" gives PN_01 and opens the
                // NFC dialog.
                _state.update { it.copy(selectedCommand = event.command, showChooseCommandDialog = false) }
                when (_state.value.selectedDeviceType) {
                    DomainDeviceType.TOPFLYTECH,
                    DomainDeviceType.JOINTECH,
                    DomainDeviceType.JOINTECH_709A,
                    DomainDeviceType.AGAT,
                -> _state.update { it.copy(showScanDialog = true) }

                    DomainDeviceType.PN_01 -> _state.update { it.copy(showNfcDialog = true) }
                    DomainDeviceType.UNSUPPORTED -> _state.update {
                        it.copy(systemError = "Данный тип ЭПУ не поддерживается")
                    }
                }
            }

            is ShipmentDetailEvent.System.HandleLogout -> {
                preferenceManager.putToken("")
            }

            is ShipmentDetailEvent.System.HandleRequestPermission -> {}
        }
    }

    private fun getShipment() {
        viewModelScope.launch {
            // asResult wraps the use-case flow into Resource values. Loading turns the loading
            // flag on, and Success turns it off only after the state has been updated.
            getCurrentShipmentUseCase()
                .asResult()
                .collect { result ->
                    when (result) {
                        is Resource.Loading -> loading(true)
                        is Resource.Success -> {
                            // An error message in the response wins over any shipment in it and is
                            // stored as networkError.
                            if (result.data.errorMessage != null) {
                                _state.update { it.copy(networkError = result.data.errorMessage ?: "") }
                            } else {
                                // A success with neither an error message nor a shipment is
                                // reported through networkError with a fixed message.
                                result.data.shipment?.let { shipment ->
                                    _state.update { it.copy(shipment = shipmentMapper.mapShipment(shipment)) }
                                    if (_state.value.shipment?.shipmentStatus != ShipmentStatus.ARCHIVED) {
                                        _state.update { it.copy(showActionsNotAvailableDialog = true) }
                                    }
                                }
                                    ?: _state.update { it.copy(networkError = "Произошла ошибка") }
                            }
                            loading(false)
                        }
                    }
                }
        }
    }

    /**
     * Checks run in order and the first match wins, so JT709A must come before the broader JT:
     * "X-JT709A-1" gives JOINTECH_709A, while "JT100" gives JOINTECH. An id containing both AG and
     * TF gives AGAT. Matching is case-sensitive, and an id with none of the markers gives
     * UNSUPPORTED.
     */
    private fun getDeviceTypeById(deviceId: String): DomainDeviceType {
        return when {
            deviceId.contains("AG") -> DomainDeviceType.AGAT
            deviceId.contains("TF") -> DomainDeviceType.TOPFLYTECH
            deviceId.contains("JT709A") -> DomainDeviceType.JOINTECH_709A
            deviceId.contains("JT") -> DomainDeviceType.JOINTECH
            deviceId.contains("PN01") -> DomainDeviceType.PN_01
            else -> DomainDeviceType.UNSUPPORTED
        }
    }

    private fun checkForUpdate() {
        viewModelScope.launch {
            // Every VersionResult except Loading clears the loading flag. Only Available stores
            // the version and opens the update dialog, and Error leaves no message in the state.
            checkForUpdateUseCase()
                .collect { result ->
                    when (result) {
                        is VersionResult.Available -> {
                            loading(false)
                            _state.update { it.copy(newVersion = result.version, showUpdateAppDialog = true) }
                        }

                        is VersionResult.Error -> {
                            loading(false)
                        }

                        is VersionResult.Loading -> loading(true)
                        is VersionResult.UpToDate -> loading(false)
                    }
                }
        }
    }

    private fun downloadLatestApp(activity: ComponentActivity, version: DomainAppVersion) {
        viewModelScope.launch {
            // Only the statuses that end or block the download change the state, and the progress
            // statuses are ignored. A Failed status passes its error on through networkError.
            downloadLatestVersionUseCase(activity, version).collect { status ->
                when (status) {
                    is DownloadStatus.Idle -> {}
                    DownloadStatus.RequirePermission -> _state.update { it.copy(updating = false) }
                    is DownloadStatus.Downloading -> {}
                    is DownloadStatus.Verifying -> {}
                    is DownloadStatus.Failed -> _state.update { it.copy(updating = false, networkError = status.error) }
                    is DownloadStatus.Completed -> _state.update { it.copy(updating = false) }
                }
            }
        }
    }

    /**
     * Puts the four selection fields back to UiState's defaults and leaves the dialog flags to the
     * caller.
     */
    private fun clearDeviceInfo() {
        _state.update {
            it.copy(
                selectedDeviceId = "",
                selectedCommand = DeviceCommand.NONE,
                selectedDeviceType = DomainDeviceType.UNSUPPORTED,
                commandSet = emptyList()
            )
        }
    }

    private fun loading(isLoading: Boolean) {
        _state.update { it.copy(loading = isLoading) }
    }

    /**
     * The defaults describe a screen with no shipment, no selected device and no dialog open. This
     * class only ever sets the two error fields and never clears them.
     */
    data class UiState(
        val loading: Boolean = false,
        val updating: Boolean = false,
        val shipment: Shipment? = null,
        val selectedDeviceId: String = "",
        val selectedCommand: DeviceCommand = DeviceCommand.NONE,
        val selectedDeviceType: DomainDeviceType = DomainDeviceType.UNSUPPORTED,
        val commandSet: List<DeviceCommand> = emptyList(),
        val networkError: String = "",
        val systemError: String = "",
        val newVersion: DomainAppVersion? = null,
        val showActionsNotAvailableDialog: Boolean = false,
        val showChooseCommandDialog: Boolean = false,
        val showScanDialog: Boolean = false,
        val showNfcDialog: Boolean = false,
        val showUpdateAppDialog: Boolean = false,
    )
}
