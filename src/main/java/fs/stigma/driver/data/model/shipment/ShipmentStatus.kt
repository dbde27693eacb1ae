/*
 * Shipment states; Gson matches JSON by constant name, not by description.
 */
package fs.stigma.driver.data.model.shipment

enum class ShipmentStatus(
    val description: String
) {
    DOCUMENTS_PREPARATION("Новая"),
    IN_WAY("В пути"),
    ARCHIVED("Архив"),
    CANCELLED("Отменена"),
    SEAL_ACTIVATED("ЭПУ активировано");
}
