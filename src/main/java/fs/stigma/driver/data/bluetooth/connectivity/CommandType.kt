/*
 * Names the kinds of seal commands, a wider set than the three DeviceCommand values that
 * CommandBuilder encodes.
 */
package fs.stigma.driver.data.bluetooth.connectivity

enum class CommandType {
    OPEN,
    WAKE_UP,
    SET_INTERVAL,
    SYNCHRONIZE_TIME,
    ADD_FILE,
    CANCEL_ADDING_FILE,
    DELETE_FILE,
    DOWNLOAD_FILE,
    UPDATE_EPU,
    DELETE_GRPS_MEMORY,
    GET_INTERVAL,
    GET_INFO,
    SET_VIBRATION_IN_MOVE,
    SET_VIBRATION_STOP,
    GET_VIBRATION_IN_MOVE,
    GET_VIBRATION_STOP,
    ADD_NFC_ID,
    DELETE_NFC_ID,
    SET_UNLOCK_PSW,
    SET_WAKE_UP,
    SET_AUTO_INTERVALS,
    NONE
}
