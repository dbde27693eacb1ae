/*
 * Top-level server error body parsed by Gson; absent keys stay null.
 */
package fs.stigma.driver.data.network.error

internal data class ErrorResponse(
    val code: String?,
    val message: String?,
    val details: ErrorDetail?
)
