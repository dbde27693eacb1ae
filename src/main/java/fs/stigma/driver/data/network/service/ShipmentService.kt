/*
 * Declares the Retrofit call fetching the current shipment; the request carries no parameters or
 * body.
 */
package fs.stigma.driver.data.network.service

import fs.stigma.driver.data.model.shipment.ShipmentDto
import retrofit2.Response
import retrofit2.http.GET

interface ShipmentService {

    @GET("/driver-app/shipments/current")
    suspend fun getCurrentShipment(): Response<ShipmentDto>
}
