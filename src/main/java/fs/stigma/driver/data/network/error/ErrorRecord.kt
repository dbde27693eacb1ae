/*
 * One field-level entry of a server error; its code picks the user message.
 */
package fs.stigma.driver.data.network.error

import com.google.gson.JsonElement

internal data class ErrorRecord(
    val fieldName: String?,
    val code: String?,
    val message: String?,
    val context: JsonElement? = null,
)
