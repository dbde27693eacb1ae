/*
 * Status codes a device reports for its last location, each paired with a Russian display label in
 * statusName; DomainDeviceDto keeps a list of them, so one reading can combine alarms, warnings,
 * events, wake-up reasons and lock states.
 */
package fs.stigma.driver.domain.model.network.device

enum class DomainLastLocationStatus(val statusName: String)  {
    /**
     * ALARM_ constants cover tampering, a cut rope, low battery, motor failure and outdated
     * software.
     */
    ALARM_LOCK_HACKED("Взлом"),
    ALARM_ILLEGAL_OPEN_ATTEMPT("Попытка взлома"),
    ALARM_LOW_BATTERY("Низкий заряд батареи"),
    ALARM_LOCK_CUT("Перерезан трос"),
    ALARM_MOTOR_FAIL("Запорный механизм не работает"),
    ALARM_OUTDATED_SOFTWARE_VERSION("Неактуальная версия ПО"),
    ALARM_ILLEGAL_UNLOCK("Несанкционированное открытие ЭПУ"),
    /**
     * WARNING_ constants cover leaving the route, no signal and lost connection to the ЭПУ.
     */
    WARNING_OUT_OF_ROUTE("Уход с маршрута"),
    WARNING_NO_SIGNAL("Нет сигнала"),
    WARNING_CONNECTION_LOST("Нет связи с ЭПУ"),
    /**
     * EVENT_ constants cover locking, unlocking by system or card, vibration, geo-fence crossings
     * and module failures.
     */
    EVENT_LOCK_AUTO("Автоматическое закрытие замка"),
    EVENT_UNLOCKING("Замок открывают"),
    EVENT_PASSWORD_UNLOCK("Открытие замка из системы"),
    EVENT_SWIPE_VEHICLE_CARD("Открытие замка картой B"),
    EVENT_SWIPE_AUTH_CARD("Открытие замка картой A"),
    EVENT_VIBRATION("Сильная вибрация"),
    EVENT_GEO_FENCE_IN("Вход в гео-зону"),
    EVENT_GEO_FENCE_OUT("Выход из гео-зоны"),
    EVENT_GPS_MODULE_FAIL("GPS модуль не работает"),
    EVENT_ANTENNA_FAIL("Антенна не работает"),
    /**
     * These constants use a _WAKE_UP suffix instead of a prefix and give why the device woke.
     */
    RTC_TIMING_WAKE_UP("Пробуждение по таймеру"),
    VIBRATION_MOTION_WAKE_UP("Пробуждение от вибрации или движения"),
    BACK_COVER_OPENED_WAKE_UP("Пробуждение при открытии задней крышки"),
    LOCK_ROPE_CUT_WAKE_UP("Пробуждение при перерезании троса"),
    CHARGING_WAKE_UP("Пробуждение при зарядке"),
    SWIPE_CARD_WAKE_UP("Пробуждение при открытии RFID-картой"),
    LORA_WAKE_UP("Пробуждение по радиоинтерфейсу \"LoRa\""),
    SMS_OR_CALLING_VIP_WAKE_UP("Пробуждение по СМС или звонку (VIP-номера)"),
    SMS_OR_CALLING_NON_VIP_WAKE_UP("Пробуждение по СМС или звонку (не VIP-номера)"),
    BLUETOOTH_COMMANDS_WAKE_UP("Пробуждение по команде Bluetooth"),
    /**
     * STATUS_ constants come mostly in opposite pairs, such as opened and closed or sealed and
     * unsealed.
     */
    STATUS_LOCK_OPENED("Замок открыт"),
    STATUS_LOCK_CLOSED("Замок закрыт"),
    STATUS_LOCK_UNSEALED("Груз не опломбирован"),
    STATUS_LOCK_SEALED("Груз опломбирован"),
    STATUS_SEAL_DEACTIVATED("ЭПУ снято"),
    STATUS_LOCK_ROPE_IS_REMOVED("Трос вынут"),
    STATUS_LOCK_ROPE_IS_INSERTED("Трос вставлен"),
    STATUS_SLEEP_MODE("Переход в режим сна")
}
