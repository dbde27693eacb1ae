/*
 * Builds the domain login response by joining the token type and the token into one string.
 */
package fs.stigma.driver.data.utils.mapper

import fs.stigma.driver.data.model.user.LoginResponse
import fs.stigma.driver.domain.model.user.DomainLoginResponse

class UserMapper {

    fun toDomainLoginResponse(
        loginResponse: LoginResponse?,
        error: String? = null
    ): DomainLoginResponse {
        // Both parts pass through a string template. With type "A" and token "b" the result is "A
        // b", and a null loginResponse gives "null null".
        return DomainLoginResponse(
            token = "${loginResponse?.type} ${loginResponse?.token}",
            errorMessage = error
        )
    }

}
