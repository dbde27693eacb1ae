/*
 * Lists the kinds of customs points a shipment document can name, each with a Russian label for
 * display. The constants have no @SerializedName, so Gson maps an incoming string to a constant
 * only when it equals the constant's name exactly.
 */
package fs.stigma.driver.data.model.shipment

enum class ShipmentDocumentCustomOperation(
    val description: String
) {
    CUSTOMS_OPERATIONS (
        description = "Пункт проведения таможенных операций"
    ),
    REVALUATION (
        description = "Пункт перецепки"
    ),
    SEALING (
        description = "Пункт опломбирования"
    ),
    UNSEALING(
        description = "Пункт распломбирования"
    ),
    SEAL_REPLACEMENT (
        description = "Пункт замены ЭПУ"
    ),
    TRANSIT_COMPLETION (
        description = "Пункт завершения транзита"
    ),
    VEHICLE_REPLACEMENT (
        description = "Пункт замены ТС"
    ),
    ASSEMBLY_STATION_FOR_SEAL (
        description = "Узловая станция для наложения"
    ),
    ASSEMBLY_STATION_FOR_UNSEAL (
        description = "Узловая станция для снятия"
    )
}
