/*
 * Application startup: starts Koin with the data, domain and presentation modules, then runs APK
 * cleanup.
 */
package fs.stigma.driver

import android.app.Application
import fs.stigma.driver.data.network.utils.update.ApkCleanupManager
import fs.stigma.driver.di.dataModule
import fs.stigma.driver.di.domainModule
import fs.stigma.driver.di.presentationModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        startKoin {
            androidContext(this@App)
            modules(listOf(dataModule, domainModule, presentationModule))
        }

        // Runs after startKoin, so the dependency graph already exists when cleanup starts.
        ApkCleanupManager.cleanupIfNeeded(this)
    }
}
