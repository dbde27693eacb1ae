/*
 * Runs a login through AuthRepository and turns the reply into LoginResult states for the caller.
 * The device name sent with the request is built from the Build manufacturer and model. The
 * repository flow is wrapped with asResult, and each Resource is mapped. Loading becomes Loading.
 * A reply with a token saves the vehicle number as the user id and the token to preferences. A
 * reply with an error message, or with neither field set, becomes Error.
 */
package fs.stigma.driver.domain.usecase.auth

import android.os.Build
import fs.stigma.driver.data.network.utils.Resource
import fs.stigma.driver.data.network.utils.asResult
import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.domain.model.user.LoginResult
import fs.stigma.driver.domain.repository.network.AuthRepository
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class LoginUseCase(
    private val authRepository: AuthRepository,
    private val preferenceManager: PreferenceManager
) {
    operator fun invoke(
        url: String?,
        vehicleNumber: String,
        key: String
    ): Flow<LoginResult> = flow {
        authRepository.login(
            url,
            getDeviceName(),
            vehicleNumber,
            key
        ).asResult().collect { result ->
            when (result) {
                is Resource.Success -> {
                    // An error message wins even when a token is also present, so nothing is saved
                    // in that case.
                    if (result.data.errorMessage != null) {
                        emit(LoginResult.Error(result.data.errorMessage))
                    } else if (result.data.token != null) {
                        // Both values are stored before Success is emitted, so collectors that
                        // react to Success can already read them.
                        preferenceManager.putUserId(vehicleNumber)
                        preferenceManager.putToken(result.data.token)
                        emit(LoginResult.Success)
                    } else {
                        // Reached when the reply has neither a token nor an error message, so a
                        // generic message is shown.
                        emit(LoginResult.Error("Произошла ошибка"))
                    }
                }
                is Resource.Loading -> {
                    emit(LoginResult.Loading)
                }
            }
        }
    }

    // Builds a display name from manufacturer and model, capitalizing the first letter.
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // Example: manufacturer "acme" with model "acme X1" gives "Acme X1", and with model "Z5"
        // gives "Acme Z5". An empty manufacturer matches any model, so the model alone is used.
        return if (model.lowercase(Locale.getDefault()).startsWith(manufacturer.lowercase(Locale.getDefault()))
        ) {
            // An empty model is returned unchanged, which avoids indexing past its end.
            if (model.isNotEmpty()) {
                val firstChar = model[0]
                return if (firstChar.isLowerCase()
                ) firstChar.titlecase(Locale.getDefault()) + model.substring(1)
                else model
            } else model
        } else {
            if (manufacturer.isNotEmpty()) {
                val firstChar = manufacturer[0]
                "${
                    if (firstChar.isLowerCase())
                        firstChar.titlecase(Locale.getDefault()) + manufacturer.substring(1)
                    else manufacturer
                } $model"
            } else "$manufacturer $model"
        }
    }

}
