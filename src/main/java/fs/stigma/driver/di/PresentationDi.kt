/*
 * Registers the screen and dialog view models with Koin so each one is built on request by
 * resolving its use cases, and for the shipment detail screen a PreferenceManager, through typed
 * get calls. The module only consumes these types, so each must be declared in some module loaded
 * into the same Koin application, or resolution fails the first time that view model is requested.
 * Koin's viewModel builder scopes each instance to the requesting owner's lifecycle.
 */
package fs.stigma.driver.di

import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.domain.usecase.auth.LoginUseCase
import fs.stigma.driver.domain.usecase.bluetooth.SendBluetoothCommandOfflineUseCase
import fs.stigma.driver.domain.usecase.bluetooth.SendBluetoothCommandUseCase
import fs.stigma.driver.domain.usecase.device.GetDeviceByScanUseCase
import fs.stigma.driver.domain.usecase.nfc.GetDeviceByNfcUseCase
import fs.stigma.driver.domain.usecase.nfc.SendNfcCommandOfflineUseCase
import fs.stigma.driver.domain.usecase.nfc.SendNfcCommandUseCase
import fs.stigma.driver.domain.usecase.shipment.GetCurrentShipmentUseCase
import fs.stigma.driver.domain.usecase.update.CheckForUpdateUseCase
import fs.stigma.driver.domain.usecase.update.DownloadLatestAppUseCase
import fs.stigma.driver.ui.dialogs.nfc.NfcViewModel
import fs.stigma.driver.ui.dialogs.scan.ScanDialogViewModel
import fs.stigma.driver.ui.screens.login.LoginViewModel
import fs.stigma.driver.ui.screens.shipmentDetail.ShipmentDetailViewModel
import fs.stigma.driver.ui.screens.start.StartViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val presentationModule = module {
    viewModel { StartViewModel(get<GetCurrentShipmentUseCase>()) }
    viewModel { LoginViewModel(get<LoginUseCase>()) }
    // Dependencies are passed by position, so this order has to match the constructor's parameter
    // order.
    viewModel {
        ShipmentDetailViewModel(
            get<PreferenceManager>(),
            get<GetCurrentShipmentUseCase>(),
            get<CheckForUpdateUseCase>(),
            get<DownloadLatestAppUseCase>()
        )
    }
    viewModel {
            ScanDialogViewModel(
            get<SendBluetoothCommandUseCase>(),
            get<SendBluetoothCommandOfflineUseCase>(),
            get<GetDeviceByScanUseCase>()
        )
    }
    // The device lookup comes first, then the online and offline send use cases.
    viewModel { NfcViewModel(get<GetDeviceByNfcUseCase>(), get<SendNfcCommandUseCase>(), get<SendNfcCommandOfflineUseCase>()) }
}
