package kg.gti.jointech.module.sdk.types

/**
 * Commands a device adapter can run
 */
enum class CommandType {
    GET_BATTERY,
    GET_INFO,
    OPEN_LOCK,
    SET_INTERVAL,
    SYNCHRONIZE_TIME,
    WAKE_UP,
    UPDATE_FIRMWARE
}
