/*
 * A fixed catalogue of failure kinds, each carrying the Russian text shown to the user. The error
 * helpers map exceptions, HTTP statuses and server codes onto these entries.
 */
package fs.stigma.driver.data.network.error

enum class AppError(val message: String) {
    NO_CONNECTION("Нет соединения с сервером"),
    TIMEOUT("Пожалуйста, проверьте настройки сети"),
    NO_ACCESS("Недостаточно прав"),
    NOT_AUTHORIZED("Ошибка входа"),
    SERVER_ERROR("Ошибка на сервере"),
    TOKEN_NOT_VALID("Вы ввели неверный ключ"),
    MISMATCH_VALUE("Данное ЭПУ отсутствует в грузоперевозке"),
    GET_INCORRECT_DATA("Получены некорректные данные"),
    GET_INVALID_MAC("Получен невалидный MAC-адрес"),
    CAN_NOT_READ_INFO("Не удалось считать информацию"),
    CAN_NOT_READ_TAG("Не удалось считать тэг"),
    CAN_NOT_OPEN_LOCK("Не удалось открыть замок"),
    CAN_NOT_WAKEUP("Не удалось разбудить ЭПУ"),
    /**
     * Fallback used when no other entry matches the failure.
     */
    UNKNOWN("Произошла ошибка")
}
