/*
 * Turns a DeviceCommand and its CommandConfig into the raw bytes sent to a seal, with the wire
 * format chosen by the SealType fixed at construction. build hands each call to one private
 * encoder per seal family. JOINTECH_709A and AGAT share a text encoder whose string is UTF-8
 * encoded afterwards, while the other encoders return bytes directly. WAKE_UP is encoded only for
 * JOINTECH_709A and AGAT; the other types throw IllegalArgumentException for it. NONE gives an
 * empty payload.
 */
package fs.stigma.driver.data.bluetooth.connectivity

import fs.stigma.driver.domain.model.bluetooth.CommandConfig
import fs.stigma.driver.domain.model.bluetooth.ConfigParam
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand

class CommandBuilder(private val type: SealType) {

    companion object {
        private const val DEFAULT_PASSWORD = "888888"
    }

    /**
     * The when covers every SealType value without an else, so adding a seal type forces a new
     * branch here.
     */
    fun build(command: DeviceCommand, config: CommandConfig): ByteArray {
        return when (type) {
            SealType.TOPFLYTECH -> getTopflytechCommand(command, config)
            SealType.JOINTECH_701 -> getJointech701Command(command, config)
            SealType.JOINTECH_709A, SealType.AGAT -> getJointech709Command(command, config).toByteArray(Charsets.UTF_8)
            SealType.ATELEMATICS -> getAtelematicsCommand(command, config)
        }
    }

    /**
     * ID is read before the command is checked, so even NONE throws NullPointerException when ID
     * is missing. OPEN also requires PASSWORD through getOrThrow and, unlike the other encoders,
     * has no default password.
     */
    private fun getJointech709Command(command: DeviceCommand, config: CommandConfig): String {
        val id = config.getString(ConfigParam.ID)
            ?: throw NullPointerException("No ID in command configuration")

        return when (command) {
            DeviceCommand.OPEN -> buildCmd(
                id,
                "ELOCK",
                5,
                1,
                config.getOrThrow(ConfigParam.PASSWORD, CommandConfig::getString)
            )

            DeviceCommand.WAKE_UP -> buildCmd(
                id,
                "BASE",
                1
            )

            DeviceCommand.NONE -> ""
        }
    }

    /**
     * Each extra argument is prefixed with a comma, so buildCmd("7", "BASE", 1) gives
     * "(7,1,001,BASE,1)". With no arguments it gives "(7,1,001,BASE)".
     */
    private fun buildCmd(id: String, name: String, vararg args: Any): String {
        val argsStr = args.joinToString("") { ",$it" }
        return "($id,1,001,$name$argsStr)"
    }

    private fun getTopflytechCommand(command: DeviceCommand, config: CommandConfig): ByteArray {
        return when (command) {
            DeviceCommand.OPEN -> {
                // A missing PASSWORD falls back to DEFAULT_PASSWORD before TftCommands.open builds
                // the bytes.
                TftCommands.open(config.getString(ConfigParam.PASSWORD) ?: DEFAULT_PASSWORD)
            }

            DeviceCommand.WAKE_UP -> throw IllegalArgumentException("Command is not supported by Topflytech")

            DeviceCommand.NONE -> ByteArray(0)
        }
    }

    private fun getJointech701Command(command: DeviceCommand, config: CommandConfig): ByteArray {
        return when (command) {
            DeviceCommand.OPEN -> {
                // A missing USER_ID becomes an empty string, so the output still has its trailing
                // field, e.g. "(P43,888888,)".
                val id = config.getString(ConfigParam.USER_ID) ?: ""
                val password = config.getString(ConfigParam.PASSWORD) ?: DEFAULT_PASSWORD
                "(P43,$password,$id)".toByteArray(Charsets.UTF_8)
            }

            DeviceCommand.WAKE_UP -> throw IllegalArgumentException("Command is not supported by Jointech701")

            DeviceCommand.NONE -> ByteArray(0)
        }
    }

    private fun getAtelematicsCommand(command: DeviceCommand, config: CommandConfig): ByteArray {
        return when (command) {
            DeviceCommand.OPEN -> {
                // As in the Jointech701 encoder, a missing USER_ID or PASSWORD is replaced rather
                // than rejected.
                val userId = config.getString(ConfigParam.USER_ID) ?: ""
                val pass = config.getString(ConfigParam.PASSWORD) ?: DEFAULT_PASSWORD
                "*269#8,$pass,$userId,".toByteArray(Charsets.UTF_8)
            }

            DeviceCommand.WAKE_UP -> throw IllegalArgumentException("Command is not supported by Atelematics")

            DeviceCommand.NONE -> ByteArray(0)
        }
    }
}
