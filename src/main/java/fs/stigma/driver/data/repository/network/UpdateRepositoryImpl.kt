/*
 * Fetches the list of app versions and drives the download of the latest APK, exposing both as
 * flows. getAllVersions turns a service response into DomainAppVersions that carry either a mapped
 * list or an error message. downloadLatest asks the UpdateManager to start a download, then relays
 * that manager's shared status flow to the caller.
 */
package fs.stigma.driver.data.repository.network

import android.app.Activity

import fs.stigma.driver.data.network.error.getErrorMessage
import fs.stigma.driver.data.network.service.UpdateService
import fs.stigma.driver.data.network.utils.update.DownloadStatus
import fs.stigma.driver.data.network.utils.update.UpdateManager
import fs.stigma.driver.data.utils.mapper.UpdateMapper
import fs.stigma.driver.data.utils.settings.SettingsService
import fs.stigma.driver.domain.model.network.update.DomainAppVersion
import fs.stigma.driver.domain.model.network.update.DomainAppVersions
import fs.stigma.driver.domain.repository.network.UpdateRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class UpdateRepositoryImpl(
    private val updateService: UpdateService,
    private val settingsService: SettingsService,
    private val updateManager: UpdateManager
) : UpdateRepository {

    private val updateMapper = UpdateMapper()

    override fun getAllVersions(): Flow<DomainAppVersions> {
        return flow {
            val response = updateService.searchVersions(updateMapper.searchByBuild(false))
            if (response.isSuccessful) {
                // A missing body or versions list gives null here, so the emitted value then
                // carries neither a list nor an error message.
                val result = response.body()?.versions?.map { updateMapper.toDomain(it) }
                emit(
                    DomainAppVersions(
                        result,
                        null,
                    )
                )
            } else {
                // A non-successful response yields only the error message derived from it, with no
                // list.
                emit(DomainAppVersions(null, response.getErrorMessage()))
            }
        }.catch { e ->
            // Failures, including network exceptions, are emitted as an error value, so the
            // flow does not throw them to the collector; the collector's own exceptions pass on.
            if (e !is Exception) throw e
            emit(DomainAppVersions(null, e.getErrorMessage()))
        }
    }

    override fun downloadLatest(
        version: DomainAppVersion,
        activity: Activity
    ): Flow<DownloadStatus> {
        // The flow is cold, so each collection starts a new download; flowOn makes the download
        // and status relay run on the main dispatcher whatever the collector's context.
        return flow {
            updateManager.downloadApk(
                updateMapper.toAppVersionInfo(version, downloadUrl),
                activity
            )

            // Forward status updates; pause briefly after a terminal state
            updateManager.downloadStatus.collect { status ->
                emit(status)
                // Collection is not stopped on a terminal state; the delay only holds back the
                // next upstream status.
                if (status is DownloadStatus.Completed || status is DownloadStatus.Failed) {
                    delay(500)
                }
            }
        }.flowOn(Dispatchers.Main)
    }

    /**
     * The getter re-reads the base URL on each access, so a changed setting applies to the next
     * download.
     */
    private val downloadUrl: String
        get() = "${settingsService.baseUrl}/mobile-app-versions/download-latest?debug=false"
}
