/*
 * Holds the login form's state and turns screen events into a login attempt. onEvent stores typed
 * text in the single UiState flow or starts login. Login first validates the fields, then collects
 * the use case's result flow and maps Loading, Success and Error onto loading, loginSuccess and
 * networkError. The screen reads only the read-only state.
 */
package fs.stigma.driver.ui.screens.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fs.stigma.driver.domain.model.user.LoginResult
import fs.stigma.driver.domain.usecase.auth.LoginUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LoginViewModel(
    private val loginUseCase: LoginUseCase
) : ViewModel() {

    data class UiState(
        val loading: Boolean = false,
        val vehicleNumber: String = "",
        val key: String = "",
        val url: String = "",
        val invalidFields: Set<InvalidField> = emptySet(),
        val networkError: String = "",
        val loginSuccess: Boolean = false
    )

    /**
     * EMPTY_URL is only flagged for a login that asks to use the URL.
     */
    enum class InvalidField {
        EMPTY_URL,
        EMPTY_VEHICLE,
        EMPTY_KEY
    }

    private val _state: MutableStateFlow<UiState> = MutableStateFlow(UiState())
    val state: StateFlow<UiState> = _state.asStateFlow()

    /**
     * The setters only store text and do not re-run validation, so invalidFields keeps the last
     * attempt's result until the next login.
     */
    fun onEvent(event: LoginEvent) {
        when (event) {
            is LoginEvent.System.SetUrl -> {
                _state.update { it.copy(url = event.url) }
            }
            is LoginEvent.System.SetVehicleNumber -> {
                _state.update { it.copy(vehicleNumber = event.number) }
            }
            is LoginEvent.System.SetPassword -> {
                _state.update { it.copy(key = event.password) }
            }
            is LoginEvent.Network.Login -> login(event.withUrl)
        }
    }

    /**
     * If validation fails, nothing is sent and any earlier networkError stays as it was.
     */
    private fun login(withUrl: Boolean) {
        viewModelScope.launch {

            if (validateFields(withUrl)) {
                // Clears the previous attempt's message so it is not shown while the new request
                // runs.
                _state.update { it.copy(networkError = "") }
                // The URL is only sent when the user chose to log in with a custom server
                loginUseCase(
                    if (withUrl) state.value.url else null,
                    state.value.vehicleNumber,
                    state.value.key
                ).collect { result ->
                    when (result) {
                        is LoginResult.Success -> {
                            loading(false)
                            _state.update { it.copy(loginSuccess = true) }
                        }
                        is LoginResult.Error -> {
                            // The message is set before loading turns off, so the screen sees the
                            // error at the moment the spinner goes away.
                            _state.update { it.copy(networkError = result.error) }
                            loading(false)
                        }
                        is LoginResult.Loading -> loading(true)
                    }
                }
            }
        }
    }

    /**
     * Starts from an empty set so fields fixed since the last try are unflagged; e.g. withUrl
     * false, url "", vehicle "12", key "" gives {EMPTY_KEY} and returns false.
     */
    private fun validateFields(withUrl: Boolean): Boolean {

        _state.update { it.copy(invalidFields = setOf()) }

        if (state.value.url.isEmpty() && withUrl)
            _state.update { it.copy(invalidFields = it.invalidFields + InvalidField.EMPTY_URL) }

        if (state.value.vehicleNumber.isEmpty())
            _state.update { it.copy(invalidFields = it.invalidFields + InvalidField.EMPTY_VEHICLE) }

        if (state.value.key.isEmpty())
            _state.update { it.copy(invalidFields = it.invalidFields + InvalidField.EMPTY_KEY) }

        return state.value.invalidFields.isEmpty()
    }

    private fun loading(isLoading: Boolean) {
        _state.update { it.copy(loading = isLoading) }
    }
}
