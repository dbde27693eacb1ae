/*
 * Registers the domain use cases with Koin so other code can request them by type. Each entry is a
 * factory, so every request builds a new use case. Each get() resolves one constructor argument
 * from the other loaded modules.
 */
package fs.stigma.driver.di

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
import org.koin.core.module.Module
import org.koin.dsl.module

val domainModule: Module = module {

    // Each get() takes its type from the parameter it fills, so the number of calls must match the
    // constructor. A missing binding fails when the use case is requested, not when the module
    // loads.
    factory<LoginUseCase> { LoginUseCase(get(), get()) }

    factory<GetDeviceByScanUseCase> { GetDeviceByScanUseCase(get()) }

    factory<GetCurrentShipmentUseCase> { GetCurrentShipmentUseCase(get()) }

    factory<SendBluetoothCommandUseCase> { SendBluetoothCommandUseCase(get(), get(), get(), get()) }

    factory<SendBluetoothCommandOfflineUseCase> { SendBluetoothCommandOfflineUseCase(get()) }

    factory<GetDeviceByNfcUseCase> { GetDeviceByNfcUseCase(get(), get(), get()) }

    factory<SendNfcCommandUseCase> { SendNfcCommandUseCase(get(), get(), get(), get()) }

    factory<SendNfcCommandOfflineUseCase> { SendNfcCommandOfflineUseCase(get(), get()) }

    factory<CheckForUpdateUseCase> { CheckForUpdateUseCase(get()) }

    factory<DownloadLatestAppUseCase> { DownloadLatestAppUseCase(get()) }

}
