/*
 * Posts version search criteria via Retrofit for matching app versions, on a path outside the
 * driver-app prefix the other services use.
 */
package fs.stigma.driver.data.network.service

import fs.stigma.driver.data.model.version.AppVersions
import fs.stigma.driver.data.model.version.VersionSearchDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface UpdateService {

    @POST("/mobile-app-versions/driver/search")
    suspend fun searchVersions(@Body searchDto: VersionSearchDto): Response<AppVersions>
}
