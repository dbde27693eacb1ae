/*
 * Handles app updates. It lists all versions as a flow. It downloads a chosen version, using an
 * activity and streaming DownloadStatus progress.
 */
package fs.stigma.driver.domain.repository.network

import android.app.Activity
import fs.stigma.driver.data.network.utils.update.DownloadStatus
import fs.stigma.driver.domain.model.network.update.DomainAppVersion
import fs.stigma.driver.domain.model.network.update.DomainAppVersions
import kotlinx.coroutines.flow.Flow

interface UpdateRepository {
    fun downloadLatest(
        version: DomainAppVersion,
        activity: Activity
    ): Flow<DownloadStatus>

    fun getAllVersions(): Flow<DomainAppVersions>
}
