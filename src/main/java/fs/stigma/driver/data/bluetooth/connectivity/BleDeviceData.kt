/*
 * Holds fixed BLE constants: two model name strings, an unlock header byte sequence and numeric
 * function identifiers for unlock, password, RFID, sub-lock and timer operations.
 */
package fs.stigma.driver.data.bluetooth.connectivity

/**
 * Constantes techniques BLE : modèles, en-tête de déverrouillage et identifiants de fonction.
 */
internal object BleDeviceData {
    const val MODEL_OF_TOPFLYTECH = "SolarGuar"
    const val MODEL_OF_SGX120B01 = "SolarGuardX 120 B01"
    /**
     * Exact, case-sensitive string match, so only the second model name counts as a sub-lock
     * device.
     */
    fun isSubLockDevice(model: String) = model == MODEL_OF_SGX120B01
    val unlockHead = byteArrayOf(0x60.toByte(), 0x07.toByte(), 0xda.toByte())
    const val funcIdOfUnlock = 2010
    const val funcIdOfChangeUnlockPwd = 2013
    const val funcIdOfAddRfid = 2014
    const val funcIdOfDeleteRfid = 2015
    const val funcIdOfOpenSubLock = 2019
    const val funcIdOfTimer = 12046
}
