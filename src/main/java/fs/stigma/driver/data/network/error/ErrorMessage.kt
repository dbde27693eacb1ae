/*
 * Turns a failed network call into user-facing AppError text: exceptions by type, and HTTP
 * responses by status and then by the code parsed from their error body.
 */
package fs.stigma.driver.data.network.error

import com.google.gson.GsonBuilder
import fs.stigma.driver.data.network.error.AppError.*
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import retrofit2.Response

fun Exception.getErrorMessage(): String {
    if (this is UnknownHostException) return NO_CONNECTION.message
    if (this is SocketTimeoutException) return TIMEOUT.message
    return UNKNOWN.message
}

fun <T> Response<T>.getErrorMessage() : String {
    // 403, 502 and 503 are decided by status alone, so their body is never read.
    if (code() == 403)
        return NO_ACCESS.message
    if (code() == 503 || code() == 502)
        return SERVER_ERROR.message
    return try {
        val gson = GsonBuilder().serializeSpecialFloatingPointValues().create()
        // A missing body parses as "{}", which leaves every field null and gives the UNKNOWN
        // message.
        val body = errorBody()?.string() ?: "{}"
        val errorResponse: ErrorResponse = gson.fromJson(body, ErrorResponse::class.java)

        // When details are present, the code is taken only from the first error record
        return getErrorByCode(
            if (errorResponse.details != null) errorResponse.details.errors?.firstOrNull()?.code
            else errorResponse.code
        )
    } catch (e: Exception) {
        e.message ?: UNKNOWN.message
    }
}

private fun getErrorByCode(code: String?) : String {
    // Case is ignored, so "token_not_valid" also matches; null or unlisted codes give UNKNOWN.
    return when (code?.uppercase(Locale.getDefault())) {
        "TOKEN_NOT_VALID" -> TOKEN_NOT_VALID.message
        "MISMATCH_VALUE" -> MISMATCH_VALUE.message
        else -> UNKNOWN.message
    }
}
