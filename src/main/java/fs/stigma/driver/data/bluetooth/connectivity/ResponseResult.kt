/*
 * Result of parsing a seal reply: both variants name their command, Success may carry device info,
 * and Error carries a readable message.
 */
package fs.stigma.driver.data.bluetooth.connectivity

sealed class ResponseResult(open val command: CommandType) {
    data class Success(override val command: CommandType, val info: BleDeviceInfo? = null) : ResponseResult(command)
    data class Error(override val command: CommandType, val message: String) : ResponseResult(command)
}
