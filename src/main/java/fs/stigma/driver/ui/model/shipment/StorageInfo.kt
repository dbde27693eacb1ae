/*
 * One route point: storage code, name and a drawable resource id.
 */
package fs.stigma.driver.ui.model.shipment

data class StorageInfo(
    val code: String,
    val name: String,
    val pointIcon: Int
)
