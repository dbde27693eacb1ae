/*
 * Commands the NFC seal takes, each with the code that CommandConstructor writes after "CMD:". The
 * tests expect WAKE_UP to appear as "CMD:2".
 */
package ru.taltatia.nfc.pn01

enum class DeviceCommands(val code: Int) {
    LOCK_OPEN(1),
    WAKE_UP(2)
}
