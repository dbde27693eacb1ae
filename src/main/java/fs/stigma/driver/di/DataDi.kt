/*
 * Registers the data layer in a Koin module: network services, preference and settings utilities,
 * and repository implementations bound to their domain interfaces. Lookups are lazy, so the order
 * of declarations does not matter, and each get runs only when its definition is resolved.
 * Repositories take services, the services come from a NetworkService, and that needs the shared
 * PreferenceManager and SettingsService plus a FirebaseLogger and a Context. The Context is the
 * Android context registered when Koin starts, so resolving anything here before that registration
 * fails.
 */
package fs.stigma.driver.di

import android.content.Context
import fs.stigma.driver.data.network.NetworkService
import fs.stigma.driver.data.network.NetworkServiceProvider
import fs.stigma.driver.data.network.service.AuthService
import fs.stigma.driver.data.network.service.DeviceService
import fs.stigma.driver.data.network.service.ShipmentService
import fs.stigma.driver.data.network.service.StorageService
import fs.stigma.driver.data.network.service.SystemLogService
import fs.stigma.driver.data.network.service.UpdateService
import fs.stigma.driver.data.network.utils.update.UpdateManager
import fs.stigma.driver.data.repository.bluetooth.BluetoothRepositoryImpl
import fs.stigma.driver.data.repository.network.AuthRepositoryImpl
import fs.stigma.driver.data.repository.network.DeviceRepositoryImpl
import fs.stigma.driver.data.repository.network.ShipmentRepositoryImpl
import fs.stigma.driver.data.repository.network.SystemLogRepositoryImpl
import fs.stigma.driver.data.repository.network.UpdateRepositoryImpl
import fs.stigma.driver.data.repository.nfc.NfcRepositoryImpl
import fs.stigma.driver.data.utils.logger.firebase.FirebaseLoggerImpl
import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.data.utils.preference.PreferenceManagerImpl
import fs.stigma.driver.data.utils.settings.SettingsService
import fs.stigma.driver.data.utils.settings.SettingsServiceImpl
import fs.stigma.driver.domain.repository.bluetooth.BluetoothRepository
import fs.stigma.driver.domain.repository.network.AuthRepository
import fs.stigma.driver.domain.repository.network.DeviceRepository
import fs.stigma.driver.domain.repository.network.ShipmentRepository
import fs.stigma.driver.domain.repository.network.SystemLogRepository
import fs.stigma.driver.domain.repository.network.UpdateRepository
import fs.stigma.driver.domain.repository.nfc.NfcRepository
import fs.stigma.driver.domain.utils.logger.FirebaseLogger
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val dataModule = module {
    // network
    factory<NetworkService> {
        // Because this is a factory, every lookup of NetworkService builds a new
        // NetworkServiceProvider with freshly resolved dependencies.
        val preferenceManager = get<PreferenceManager>()
        val settingsService = get<SettingsService>()
        val firebaseLogger = get<FirebaseLogger>()
        val context = get<Context>()
        NetworkServiceProvider(
            context,
            settingsService,
            preferenceManager,
            firebaseLogger
        )
    }
    // Each service factory resolves its own NetworkService, so two services resolved together,
    // such as ShipmentService and StorageService, come from two separate providers.
    factory<AuthService> { get<NetworkService>().getAuthService() }
    factory<ShipmentService> { get<NetworkService>().getShipmentService() }
    factory<DeviceService> { get<NetworkService>().getDeviceService() }
    factory<StorageService> { get<NetworkService>().getStorageService() }
    factory<SystemLogService> { get<NetworkService>().getLogService() }
    factory<UpdateService> { get<NetworkService>().getUpdateService() }

    // utils

    single<PreferenceManager> { PreferenceManagerImpl(androidContext()) }
    // The second constructor argument is found by the parameter type Koin infers, and a new
    // UpdateManager is made per lookup.
    factory { UpdateManager(get<Context>(), get()) }
    // As with PreferenceManager, single keeps one instance for the container's lifetime, and it
    // receives that same shared PreferenceManager.
    single<SettingsService> { SettingsServiceImpl(androidContext(), get<PreferenceManager>()) }

    // repository

    factory<ShipmentRepository> {
        // All three arguments are factories, so each new ShipmentRepository gets its own services
        // and logger.
        ShipmentRepositoryImpl(
            get<ShipmentService>(),
            get<StorageService>(),
            get<FirebaseLogger>()
        )
    }
    factory<DeviceRepository> {
        DeviceRepositoryImpl(
            get<DeviceService>(),
            get<FirebaseLogger>()
        )
    }
    factory<SystemLogRepository> {
        SystemLogRepositoryImpl(get<SystemLogService>())
    }
    factory<BluetoothRepository> {
        BluetoothRepositoryImpl()
    }
    factory<NfcRepository> {
        NfcRepositoryImpl()
    }
    // The constructor argument is resolved by inferred type, and each lookup returns a new logger.
    factory<FirebaseLogger> { FirebaseLoggerImpl(get()) }
    factory<AuthRepository> {
        AuthRepositoryImpl(
            get<AuthService>(),
            get<SettingsService>(),
            get<FirebaseLogger>()
        )
    }
    factory<UpdateRepository> {
        // The SettingsService here is the shared single, while the UpdateService and UpdateManager
        // are new for each UpdateRepository.
        UpdateRepositoryImpl(
            get<UpdateService>(),
            get<SettingsService>(),
            get<UpdateManager>()
        )
    }
}
