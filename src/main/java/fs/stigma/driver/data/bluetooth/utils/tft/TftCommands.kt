/*
 * Builds the byte frames for lock commands: open, add or delete an RFID card, write timer settings
 * and change the unlock password. The write methods put their arguments into a
 * ByteArrayOutputStream and pass the bytes, a function id from BleDeviceData and a password to
 * TftUtil, returning only the first frame it produces. A caught exception is printed and returned
 * as an empty array, so callers must read an empty result as failure.
 */
package fs.stigma.driver.data.bluetooth.utils.tft

import fs.stigma.driver.data.bluetooth.connectivity.BleDeviceData
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale

object TftCommands {
    fun open(blePassword: String): ByteArray {
        // A sub-lock model gets a function-id write frame with no password. Any other device gets
        // an unlock-head frame that carries the raw password bytes.
        if (BleDeviceData.isSubLockDevice("SolarGuardX 110")) {
            try {
                val unlockPasswordBytes = TftUtil.prepareCmd(blePassword)
                val commands = TftUtil.getWriteCmdContent(BleDeviceData.funcIdOfOpenSubLock, unlockPasswordBytes, null)
                return commands[0]
            } catch (e: Exception) {
                e.printStackTrace()
                return byteArrayOf()
            }
        } else {
            return TftUtil.getCmdContent(BleDeviceData.unlockHead, blePassword.toByteArray(), true)
        }
    }

    fun addRfid(rfid: String): ByteArray {
        val upperRfid = rfid.uppercase(Locale.getDefault())
        val stream = ByteArrayOutputStream()
        // The hex conversion runs outside the try, so its failures reach the caller instead of
        // becoming an empty array.
        val rfidBytes = TftUtil.hexString2Bytes(upperRfid)

        try {
            // This is a length prefix. For a 4-byte RFID the payload is 0x04 followed by those 4
            // bytes, and since write(Int) keeps only the low byte, longer sizes wrap.
            stream.write(rfidBytes.size)
            stream.write(rfidBytes)
            return TftUtil.getWriteCmdContent(BleDeviceData.funcIdOfAddRfid, stream.toByteArray() , "654321")[0]
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Closing a ByteArrayOutputStream has no effect, but it runs on every path, including
            // the successful return.
            stream.close()
        }

        return byteArrayOf()
    }

    /**
     * Uses the same payload layout as addRfid and differs only in the function id.
     */
    fun deleteRfid(rfid: String): ByteArray {
        val upperRfid = rfid.uppercase(Locale.getDefault())
        val stream = ByteArrayOutputStream()
        val rfidBytes = TftUtil.hexString2Bytes(upperRfid)

        try {
            stream.write(rfidBytes.size)
            stream.write(rfidBytes)
            return TftUtil.getWriteCmdContent(BleDeviceData.funcIdOfDeleteRfid, stream.toByteArray() , "654321")[0]
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            stream.close()
        }

        return byteArrayOf()
    }


    fun writeTimer(
        accOn: Int,
        accOff: Long,
        angle: Int,
        distance: Int
    ): ByteArray {
        val stream = ByteArrayOutputStream()

        try {
            // The order of the writes sets the payload layout: accOn, accOff, angle, distance.
            stream.write(TftUtil.short2Bytes(accOn))
            stream.write(TftUtil.unsignedInt2Bytes(accOff))
            // Only the low byte of angle is written, so 300 becomes 44.
            stream.write(angle)
            stream.write(TftUtil.short2Bytes(distance))

            return TftUtil.getWriteCmdContent(BleDeviceData.funcIdOfTimer, stream.toByteArray(), "654321")[0]
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            stream.close()
        }

        return byteArrayOf()
    }

    fun changeUnlockPassword(
        oldPassword: String,
        newPassword: String,
        blePassword: String = "654321"
    ): ByteArray {
        val stream = ByteArrayOutputStream()

        try {
            // The two passwords are joined with no separator or length, so the payload does not
            // record where the old one ends.
            stream.write(oldPassword.toByteArray())
            stream.write(newPassword.toByteArray())

            return TftUtil.getWriteCmdContent(BleDeviceData.funcIdOfChangeUnlockPwd, stream.toByteArray(), blePassword)[0]
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            stream.close()
        }

        return byteArrayOf()
    }
}
