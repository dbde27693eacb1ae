package fs.stigma.driver.data.utils.mapper

import fs.stigma.driver.data.model.version.AppVersionDto
import fs.stigma.driver.data.model.version.VersionSearchDto
import fs.stigma.driver.data.network.utils.update.AppVersionInfo
import fs.stigma.driver.domain.model.network.update.DomainAppVersion

internal class UpdateMapper {

    fun toDomain(updateDto: AppVersionDto): DomainAppVersion = DomainAppVersion(
        id = updateDto.id,
        createdAt = updateDto.createdAt,
        version = updateDto.version,
        fileName = updateDto.fileName,
        forceUpdate = updateDto.forceUpdate,
        debug = updateDto.debug
    )

    /**
     * The id, createdAt and debug fields of the version are not carried into AppVersionInfo.
     * downloadUrl is taken as given, not derived from the version.
     */
    fun toAppVersionInfo(version: DomainAppVersion, downloadUrl: String): AppVersionInfo =
        AppVersionInfo(
            versionName = version.version,
            downloadUrl = downloadUrl,
            fileName = version.fileName,
            forceUpdate = version.forceUpdate
        )

    /**
     * Only debug varies. The query always asks for page 0 with at most 20 versions, no app types,
     * and latestOnly false.
     */
    fun searchByBuild(debug: Boolean): VersionSearchDto = VersionSearchDto(
        appTypes = setOf(),
        debug = debug,
        latestOnly = false,
        page = 0,
        size = 20
    )

}
