package fs.stigma.driver.data.model.log

/**
 * Gson sends these by constant name; renaming one changes the server value.
 */
enum class LogType {
    /**
     * Разблокировка по Bluetooth. Есть активные перевозки.
     */
    UNLOCK_DEVICE_WITH_SHIPMENT_BLUETOOTH,

    /**
     * Разблокировка по Bluetooth. Перевозок нет.
     */
    UNLOCK_DEVICE_WITH_NO_SHIPMENT_BLUETOOTH,

    /**
     * Трекер вышел из спячки. Есть активные перевозки.
     */
    WAKE_UP_DEVICE_WITH_SHIPMENT
}
