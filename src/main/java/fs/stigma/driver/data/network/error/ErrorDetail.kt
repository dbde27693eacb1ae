/*
 * Nested details block of a server error body, parsed by Gson.
 */
package fs.stigma.driver.data.network.error

internal data class ErrorDetail(
    val errors: List<ErrorRecord>?,
    val empty: Boolean?
)
