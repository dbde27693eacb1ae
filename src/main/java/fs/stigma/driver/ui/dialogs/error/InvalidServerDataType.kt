package fs.stigma.driver.ui.dialogs.error

/**
 * Тип данных, полученных с сервера
 *
 * @property [MAC] MAC-адрес
 * @property [PASSWORD] пароль
 */
enum class InvalidServerDataType {
    /**
     * Selects which server value the invalid-data dialog reports.
     */
    MAC,
    PASSWORD
}
