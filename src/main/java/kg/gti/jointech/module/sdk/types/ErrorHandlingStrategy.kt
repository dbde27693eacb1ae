package kg.gti.jointech.module.sdk.types

/**
 * Recovery strategy returned by DeviceAdapter.handleError
 */
enum class ErrorHandlingStrategy {
    DISCONNECT,
    RETRY,
    SHOW_MESSAGE
}
