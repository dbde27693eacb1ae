/*
 * Posts one system log entry through Retrofit; the Unit response type means callers read only the
 * HTTP status.
 */
package fs.stigma.driver.data.network.service

import fs.stigma.driver.data.model.log.SystemLogWriteDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SystemLogService {

    @POST("/driver-app/system-logs/create")
    suspend fun createSystemLog(@Body systemLogWriteDto: SystemLogWriteDto): Response<Unit>
}
