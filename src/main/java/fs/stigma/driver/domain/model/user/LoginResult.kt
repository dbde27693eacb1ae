/*
 * The states a login attempt reports to its caller, in order.
 */
package fs.stigma.driver.domain.model.user

sealed interface LoginResult {
    data object Loading : LoginResult
    data object Success : LoginResult
    data class Error(val error: String) : LoginResult
}
