/*
 * Models login-screen events; each nested event class implements LoginEvent directly rather than
 * the System or Network interface enclosing it.
 */
package fs.stigma.driver.ui.screens.login

sealed interface LoginEvent {
    sealed interface System {
        data class SetUrl(val url: String): LoginEvent
        data class SetPassword(val password: String): LoginEvent
        data class SetVehicleNumber(val number: String): LoginEvent
    }

    sealed interface Network {
        data class Login(val withUrl: Boolean): LoginEvent
    }
}
