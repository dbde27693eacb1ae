package fs.stigma.driver.data.model.device

/**
 * Gson parses these from the constant names. The description field holds only Russian display text
 * and plays no part in parsing. DeviceDto holds a list of these, so several statuses can be
 * reported together.
 */
enum class LastLocationStatus(val description: String) {
    ALARM_LOCK_HACKED("Взлом"), // Взлом
    ALARM_ILLEGAL_OPEN_ATTEMPT("Попытка взлома"), // Попытка взлома
    ALARM_LOW_BATTERY("Низкий заряд батареи"), // Низкий заряд батареи
    ALARM_LOCK_CUT("Перерезан трос"), // Перерезан трос
    ALARM_MOTOR_FAIL("Запорный механизм не работает"), // Запорный механизм не работает
    ALARM_OUTDATED_SOFTWARE_VERSION("Неактуальная версия ПО"), // Неактуальная версия ПО
    ALARM_ILLEGAL_UNLOCK("Несанкционированное открытие ЭПУ"), // Несанкционированное открытие ЭПУ
    WARNING_OUT_OF_ROUTE("Уход с маршрута"), // Уход с маршрута
    WARNING_NO_SIGNAL("Нет сигнала"), // Нет сигнала
    WARNING_CONNECTION_LOST("Нет связи с ЭПУ"), // Нет связи с ЭПУ
    EVENT_LOCK_AUTO("Автоматическое закрытие замка"), // Автоматическое закрытие замка
    EVENT_UNLOCKING("Замок открывают"), // Замок открывают
    EVENT_PASSWORD_UNLOCK("Открытие замка из системы"), // Открытие замка из системы
    EVENT_SWIPE_VEHICLE_CARD("Открытие замка картой B"), // Открытие замка картой B
    EVENT_SWIPE_AUTH_CARD("Открытие замка картой A"), // Открытие замка картой A
    EVENT_VIBRATION("Сильная вибрация"), // Сильная вибрация
    EVENT_GEO_FENCE_IN("Вход в гео-зону"), // Вход в гео-зону
    EVENT_GEO_FENCE_OUT("Выход из гео-зоны"), // Выход из гео-зоны
    EVENT_GPS_MODULE_FAIL("GPS модуль не работает"), // GPS модуль не работает
    EVENT_ANTENNA_FAIL("Антенна не работает"), // Антенна не работает

    /**
     * These are the reasons a device woke up. They sit in the same enum as the alarms and events.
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
     * Lock, rope and seal states. Opened/closed and sealed/unsealed are separate constants, not
     * one flag.
     */
    STATUS_LOCK_OPENED("Замок открыт"),
    STATUS_LOCK_CLOSED("Замок закрыт"),
    STATUS_LOCK_UNSEALED("Груз не опломбирован"),
    STATUS_LOCK_SEALED("Груз опломбирован"),
    STATUS_SEAL_DEACTIVATED("ЭПУ снято"),
    STATUS_LOCK_ROPE_IS_REMOVED("Трос вынут"),
    STATUS_LOCK_ROPE_IS_INSERTED("Трос вставлен"),
    STATUS_SLEEP_MODE("Переход в режим сна"),

    /**
     * The semicolon ends the constant list. Any members added to the enum must follow it.
     */
    ;
}
