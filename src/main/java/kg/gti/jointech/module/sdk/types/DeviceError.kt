package kg.gti.jointech.module.sdk.types

/**
 * Device-side errors an adapter can be asked to handle
 */
enum class DeviceError {
    CONNECTION_LOST,
    TIMEOUT,
    AUTH_FAILED,
    UNKNOWN
}
