/*
 * Builds outgoing BLE command packets. Each method serializes its arguments into a payload and
 * passes it, with a command code, to TftUtil.getWriteCmdContent, keeping only the first packet of
 * that list. open instead uses TftUtil.getCmdContent unless the model matches one specific name.
 */
package fs.stigma.driver.data.bluetooth.connectivity

import java.io.ByteArrayOutputStream

object TftCommands {

    /**
     * For the matched model, the prepareCmd payload is sent with no password field, and any
     * exception yields an empty array. Every other model gets unlockHead, a length byte, the
     * password bytes and the unique ID.
     */
    fun open(blePassword: String, model: String = BleDeviceData.MODEL_OF_TOPFLYTECH): ByteArray {
        return if (model == BleDeviceData.MODEL_OF_SGX120B01) {
            try {
                TftUtil.getWriteCmdContent(BleDeviceData.funcIdOfOpenSubLock, TftUtil.prepareCmd(blePassword), null)
                    .firstOrNull() ?: byteArrayOf()
            } catch (e: Throwable) {
                e.printStackTrace()
                byteArrayOf()
            }
        } else {
            TftUtil.getCmdContent(
                BleDeviceData.unlockHead,
                blePassword.toByteArray(),
                true
            )
        }
    }

    /**
     * The payload is a length byte followed by the decoded hex. For example, "0a1b" gives 02 0A
     * 1B.
     */
    private fun buildRfidCmd(rfid: String, funcId: Int): ByteArray {
        val rfidBytes = TftUtil.hexString2Bytes(rfid.lowercase())
        return ByteArrayOutputStream().use { stream ->
            stream.write(rfidBytes.size)
            stream.write(rfidBytes)
            TftUtil.getWriteCmdContent(funcId, stream.toByteArray(), "654321").firstOrNull()
                ?: byteArrayOf()
        }
    }

    fun addRfid(rfid: String): ByteArray = buildRfidCmd(rfid, BleDeviceData.funcIdOfAddRfid)

    fun deleteRfid(rfid: String): ByteArray = buildRfidCmd(rfid, BleDeviceData.funcIdOfDeleteRfid)

    /**
     * The payload is 9 bytes: accOn in two, accOff in four, the low byte of angle, then distance
     * in two.
     */
    fun writeTimer(accOn: Int, accOff: Long, angle: Int, distance: Int): ByteArray {
        return ByteArrayOutputStream().use { stream ->
            stream.write(TftUtil.short2Bytes(accOn))
            stream.write(TftUtil.unsignedInt2Bytes(accOff))
            stream.write(angle)
            stream.write(TftUtil.short2Bytes(distance))
            TftUtil.getWriteCmdContent(BleDeviceData.funcIdOfTimer, stream.toByteArray(), "654321").firstOrNull()
                ?: byteArrayOf()
        }
    }

    fun changeUnlockPassword(oldPwd: String, newPwd: String, blePwd: String = "654321"): ByteArray {
        return ByteArrayOutputStream().use { stream ->
            stream.write(oldPwd.toByteArray())
            stream.write(newPwd.toByteArray())
            TftUtil.getWriteCmdContent(BleDeviceData.funcIdOfChangeUnlockPwd, stream.toByteArray(), blePwd).firstOrNull()
                ?: byteArrayOf()
        }
    }
}
