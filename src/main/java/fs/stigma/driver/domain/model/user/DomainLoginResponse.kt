/*
 * Holds a login reply from the server, with a token or an error message.
 */
package fs.stigma.driver.domain.model.user

data class DomainLoginResponse(
    val token: String?,
    val errorMessage: String?
)
