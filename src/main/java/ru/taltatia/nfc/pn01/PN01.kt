/*
 * Drives an NFC seal device from an Activity: it reads a semicolon-separated status record from a
 * tag and writes a command record back to it. Both readInfo and writeCommand switch the adapter
 * into reader mode with the same technology flags. The callback passed there runs on each tap and
 * parses the tag's cached NDEF message into a SealInfo. It then either reports that SealInfo or,
 * for writes, builds a text record from the stored Command and that SealInfo. stopAll turns reader
 * mode off before each new operation, on each tap handled by readInfo, and after a write succeeds
 * or throws. Foreground dispatch is a separate path that routes tag intents back to the same
 * Activity.
 */
package ru.taltatia.nfc.pn01

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import android.os.Bundle
import android.util.Log
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.Locale

class PN01(private val activity: Activity) {
    private val LOG_TAG = PN01::class.toString()
    private val mActivity: Activity = activity

    /**
     * Looked up again by fillAdapter in writeCommand, isNfcEnabled and enableForegroundDispatch;
     * it is null on devices without NFC hardware.
     */
    private var mNfcAdapter: NfcAdapter? = null
    private var mReadCallback: ReadCallback? = null
    /**
     * Set by writeCommand and used by writeNFCCommand; stopAll does not clear it, it only clears
     * mReadCallback.
     */
    private var mWriteCallback: WriteCallback? = null
    /**
     * The command that writeNFCCommand encodes; each writeCommand call replaces it, so a tap
     * handled after a newer call writes the newer command.
     */
    private var mCurrentCommand: Command? = null
    /**
     * Only ACTION_TAG_DISCOVERED intents are dispatched to the activity.
     */
    private val mIntentFiltersArray = arrayOf(IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
    /**
     * Created on the first enableForegroundDispatch and reused on later calls.
     */
    private var mPendingIntent: PendingIntent? = null
    private var isOpen = false
    /**
     * Reader mode polls NFC-A, B, F, V and barcode tags and suppresses the platform tap sound;
     * reads and writes share these flags.
     */
    private val mNfcAdapterFlags =
        NfcAdapter.FLAG_READER_NFC_A or
        NfcAdapter.FLAG_READER_NFC_F or
        NfcAdapter.FLAG_READER_NFC_V or
        NfcAdapter.FLAG_READER_NFC_B or
        NfcAdapter.FLAG_READER_NFC_BARCODE or
        NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS

    /**
     * NFC_NOT_ENABLED comes only from readInfo, NFC_CAN_NOT_READ_TAG when a tag yields no parsable
     * NDEF message, and NFC_CAN_NOT_WRITE_COMMAND when any exception is thrown while building or
     * writing the record.
     */
    enum class Errors {
        NFC_NOT_ENABLED, NFC_CAN_NOT_READ_TAG, NFC_CAN_NOT_WRITE_COMMAND
    }

    interface ReadCallback  {
        fun onError(error: Errors)
        fun onSuccess(deviceInfo: SealInfo)
    }
    interface WriteCallback  {
        fun onError(errors: Errors)
        fun onSuccess()
    }


    /**
     * Both helpers pass a userID, so the user id written to the tag takes the form
     * operatorCode_userID.
     */
    fun openDevice(operatorCode: String, userID: String, callback: WriteCallback) {
        writeCommand(Command(DeviceCommands.LOCK_OPEN, operatorCode, userID), callback)
    }

    fun wakeupDevice(operatorCode: String, userID: String, callback: WriteCallback) {
        writeCommand(Command(DeviceCommands.WAKE_UP, operatorCode, userID), callback)
    }

    /**
     * The tag's status is read first because the command needs its IMEI, serial number and
     * version. If that read fails, reader mode stays on, so the next tap runs this callback again.
     */
    fun writeCommand(command: Command, callback: WriteCallback) {
        fillAdapter()
        stopAll()
        mWriteCallback = callback
        mCurrentCommand = command
        val bundle = Bundle()
        mNfcAdapter!!.enableReaderMode(mActivity, object: NfcAdapter.ReaderCallback {
            override fun onTagDiscovered(tag: Tag?) {
                Log.d(LOG_TAG, tag.toString())
                if (tag != null) {
                    Log.d(LOG_TAG, "Writing to tag")
                    // readInfoFromTag uses the message cached at discovery, so only the write
                    // below performs I/O with the tag.
                    val info = readInfoFromTag(tag);
                    if (info == null) {
                        Log.e(LOG_TAG, "Can not read device info")
                        callback.onError(Errors.NFC_CAN_NOT_READ_TAG)
                    } else {
                        writeNFCCommand(tag, info)
                    }
                }
            }
        }, mNfcAdapterFlags, bundle);
    }

    /**
     * Uses ?. so it leaves the adapter untouched before fillAdapter has run.
     */
    fun stopAll() {
        mReadCallback = null
        mNfcAdapter?.disableReaderMode(mActivity)
    }

    private fun readInfoFromTag(tag: Tag?): SealInfo? {
        if (tag == null) {
            Log.d(LOG_TAG, "Empty tag. Can not read")
            return null;
        }
        val ndef = Ndef.get(tag)
        if (ndef == null) {
            return null
        }
        // Payloads of all records are joined in order. For text records this includes the status
        // byte and language code.
        // A tag with no stored message reads as no info.
        val ndefMessage = ndef.cachedNdefMessage ?: return null
        val records = ndefMessage.records
        val recordsSize = records.size
        var parsed = ""
        if (recordsSize > 0) {
            for (i in records.indices) {
                val payload = records[i].payload
                // Kotlin's String(ByteArray) decodes as UTF-8.
                val decodedResult: String = String(payload)
                parsed = "$parsed$decodedResult"
            }
            // parse ignores its receiver and returns a new SealInfo; it throws
            // IllegalStateException if the joined text is empty.
            return SealInfo().parse(parsed)
        }
        // A message with zero records also yields null.
        return null
    }

    /**
     * Unlike writeCommand, this checks that NFC is on first and reports NFC_NOT_ENABLED without
     * entering reader mode.
     */
    fun readInfo(callback: ReadCallback) {
        if (!isNfcEnabled()) {
            callback.onError(Errors.NFC_NOT_ENABLED)
            return
        }
        stopAll()
        mReadCallback = callback
        val bundle = Bundle()
        mNfcAdapter!!.enableReaderMode(mActivity, object: NfcAdapter.ReaderCallback {
            override fun onTagDiscovered(tag: Tag?) {
                // Reader mode is turned off on the first tap, so each readInfo call handles at
                // most one tag; this also clears mReadCallback before the checks below.
                stopAll()
                if (tag == null) {
                    mReadCallback?.onError(Errors.NFC_CAN_NOT_READ_TAG)
                } else {
                    val info = readInfoFromTag(tag);
                    if (info == null) {
                        callback.onError(Errors.NFC_CAN_NOT_READ_TAG)
                    } else {
                        callback.onSuccess(info)
                    }
                }
            }
        }, mNfcAdapterFlags, bundle);
    }

    fun enableForegroundDispatch() {
        fillAdapter()
        if (mNfcAdapter != null) {
            if (mPendingIntent == null) {
                // SINGLE_TOP makes a tap reach the running activity instance through onNewIntent
                // instead of starting a new one.
                val intent = Intent(mActivity, mActivity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mPendingIntent = PendingIntent.getActivity(
                    mActivity,
                    0,
                    intent,
                    PendingIntent.FLAG_MUTABLE
                );
            }
            mNfcAdapter?.enableForegroundDispatch(
                mActivity,
                mPendingIntent,
                mIntentFiltersArray,
                null
            );
        }
    }

    fun disableForegroundDispatch() {
        if (mNfcAdapter != null) {
            mNfcAdapter?.disableForegroundDispatch(mActivity)
        }
    }

    private fun writeNFCCommand(tag: Tag, deviceInfo: SealInfo) {
        try {
            val ndef = Ndef.get(tag)
            // A missing imei, serial number or version, or no current command, makes a !! throw
            // inside the try, which is reported as NFC_CAN_NOT_WRITE_COMMAND.
            val userId = mCurrentCommand?.concatUserId()!!
            val commandBytes = CommandConstructor.createMessage(mCurrentCommand!!.command.code, deviceInfo.imei!!, deviceInfo.serialNumber!!, deviceInfo.version!!, userId)
                .toByteArray(Charset.forName("UTF-8"))
            val lang = Locale.ENGLISH
            val langBytes = lang.language.toByteArray(Charset.forName("UTF-8"))
            val langLength = langBytes.size
            val encodeLength = commandBytes.size
            // Text record payload: status byte (language code length), language code, text
            val payload = ByteArrayOutputStream(1 + langLength + encodeLength)
            // The low five bits hold the language length and bit 7 stays clear, marking UTF-8
            // text: for "en" this gives 2, and a 10-byte command then yields a 13-byte payload.
            payload.write(langLength and 0x1F)
            payload.write(langBytes, 0, langLength)
            payload.write(commandBytes, 0, encodeLength)
            // Empty id; the record type is the standard Text type.
            val record = NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, ByteArray(0), payload.toByteArray())
            val ndefMessage = NdefMessage(arrayOf(record))
            // A tag already formatted for NDEF is overwritten; otherwise it is formatted with this
            // message as its first content.
            if (ndef != null) {
                ndef.use {
                    it.connect()
                    it.writeNdefMessage(ndefMessage)
                    it.close()
                    Log.i(LOG_TAG, "Writed")
                    stopAll()
                    mWriteCallback?.onSuccess()
                }
            } else {
                val ndefFormatable = NdefFormatable.get(tag)
                if (ndefFormatable == null) {
                    return;
                }
                ndefFormatable.use {
                    it.connect()
                    it.format(ndefMessage)
                    Log.i(LOG_TAG, "Writed from format")
                    stopAll()
                    mWriteCallback?.onSuccess()
                }
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, e.message ?: e.toString())
            mWriteCallback?.onError(Errors.NFC_CAN_NOT_WRITE_COMMAND)
            stopAll()
        }

    }

    /**
     * Returns false both when the device has no NFC adapter and when NFC is switched off.
     */
    fun isNfcEnabled(): Boolean {
        fillAdapter()
        if (mNfcAdapter == null) {
            return false
        }
        if (!mNfcAdapter!!.isEnabled) {
            return false
        }
        return true
    }

    private fun fillAdapter() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
    }

    private enum class Operations {
        READ_INFO,
        WRITE_COMMAND
    }

    data class Command(
        val command: DeviceCommands,
        val operatorCode: String,
        val userID: String? = null,
    ) {
        /**
         * With operatorCode "7" and userID "42" this gives "7_42"; with no userID it gives just
         * "7".
         */
        fun concatUserId(): String {
            return if (userID != null) "${operatorCode}_${userID}" else operatorCode
        }
    }
}
