/*
 * Starts the repository download of the chosen version, handing the activity through. The upstream
 * flow runs on the IO dispatcher while download status values reach the collector in its own
 * context.
 */
package fs.stigma.driver.domain.usecase.update

import android.app.Activity
import fs.stigma.driver.data.network.utils.update.DownloadStatus
import fs.stigma.driver.domain.model.network.update.DomainAppVersion
import fs.stigma.driver.domain.repository.network.UpdateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class DownloadLatestAppUseCase(
    private val updateRepository: UpdateRepository
) {

    operator fun invoke(
        activity: Activity,
        version: DomainAppVersion
    ): Flow<DownloadStatus> {
        return updateRepository.downloadLatest(version, activity)
            .flowOn(Dispatchers.IO)
    }
}
