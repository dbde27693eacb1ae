/*
 * Keys for the values a CommandConfig can hold for a command.
 */
package fs.stigma.driver.domain.model.bluetooth

enum class ConfigParam {
    PASSWORD,
    MAC,
    USER_ID,
    ID
}
