/*
 * Declares the Retrofit call that looks up a logistic storage by its code, sent as the code query
 * parameter.
 */
package fs.stigma.driver.data.network.service

import fs.stigma.driver.data.model.storage.StorageDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface StorageService {

    @GET("/driver-app/storages/find-by-code")
    suspend fun getLogisticStorage(@Query("code") code: String): Response<StorageDto>
}
