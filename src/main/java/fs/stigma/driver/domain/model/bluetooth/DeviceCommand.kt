/*
 * Commands for a device, each paired with a human-readable name.
 */
package fs.stigma.driver.domain.model.bluetooth

enum class DeviceCommand(val commandName: String) {
    OPEN("Открыть замок"),
    WAKE_UP("Разбудить ЭПУ"),
    NONE("Не выбрана")
}
