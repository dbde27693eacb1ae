/*
 * Status shown in the UI; each value pairs a display label with the colour used to draw it, and
 * archived and cancelled share grey.
 */
package fs.stigma.driver.ui.model.shipment

import androidx.compose.ui.graphics.Color
import fs.stigma.driver.ui.designSystem.theme.Blue40
import fs.stigma.driver.ui.designSystem.theme.Grey35

enum class ShipmentStatus(val status: String, val color: Color) {
    DOCUMENTS_PREPARATION("Новая", Blue40),
    SEAL_ACTIVATED("ЭПУ активировано",  Blue40),
    IN_WAY("В пути",  Color(0xFF219B26)),
    ARCHIVED("Архив", Grey35),
    CANCELLED("Отменена", Grey35)
}
