package fs.stigma.driver

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.os.Bundle
import org.robolectric.Shadows.shadowOf

/**
 * Plays a PN01 seal's NFC tag under Robolectric. The seal's NDEF memory is [memory]; a tap builds the
 * android.nfc.Tag that Android hands to the app (NfcA + Ndef, the cached message in the Ndef extras)
 * and delivers it through the adapter's reader-mode callback, which is where PN01 waits for it.
 * Ndef.writeNdefMessage reaches [service], which writes into [memory].
 */
class NfcTagRobot(private val id: ByteArray, var memory: NdefMessage?) {

    /** Seal text as PN01 reads it: the payloads of all records joined. */
    fun text(): String = memory!!.records.joinToString("") { String(it.payload) }

    fun tag(): Tag {
        val ndef = Bundle().apply {
            putParcelable("ndefmsg", memory)
            putInt("ndefmaxlength", 1024)
            putInt("ndefcardstate", 2) // read-write
            putInt("ndeftype", 2)
        }
        // Robolectric's ShadowBasicTagTechnology.connect() only sets a flag, so the tag is marked
        // connected to Ndef here, as the NFC service does on connect; writes then reach [service].
        return Tag(id, intArrayOf(NFC_A, NDEF), arrayOf(Bundle(), ndef), 1, 0L, service)
            .apply { setConnectedTechnology(NDEF) }
    }

    /** Holds the tag to the phone: PN01's reader callback (readInfo / writeCommand) gets it. */
    fun tap(activity: Activity) = shadowOf(NfcAdapter.getDefaultAdapter(activity)).dispatchTagDiscovered(tag())

    private val service = object : INfcTag.Stub() {
        override fun connect(nativeHandle: Int, technology: Int) = 0
        override fun reconnect(nativeHandle: Int) = 0
        override fun getTechList(nativeHandle: Int) = intArrayOf(NFC_A, NDEF)
        override fun isNdef(nativeHandle: Int) = true
        override fun isPresent(nativeHandle: Int) = true
        override fun transceive(nativeHandle: Int, data: ByteArray?, raw: Boolean): TransceiveResult? = null
        override fun ndefRead(nativeHandle: Int) = memory
        override fun ndefWrite(nativeHandle: Int, msg: NdefMessage): Int { memory = msg; return 0 }
        override fun ndefMakeReadOnly(nativeHandle: Int) = -1
        override fun ndefIsWritable(nativeHandle: Int) = true
        override fun formatNdef(nativeHandle: Int, key: ByteArray?) = -1
        override fun rediscover(nativeHandle: Int) = tag()
        override fun setTimeout(technology: Int, timeout: Int) = 0
        override fun getTimeout(technology: Int) = 0
        override fun resetTimeouts() {}
        override fun canMakeReadOnly(ndefType: Int) = false
        override fun getMaxTransceiveLength(technology: Int) = 253
        override fun getExtendedLengthApdusSupported() = false
        override fun isTagUpToDate(cookie: Long) = true
    }

    companion object {
        private const val NFC_A = 1 // TagTechnology.NFC_A (hidden constant)
        private const val NDEF = 6 // TagTechnology.NDEF

        /** A seal whose memory is one text record, e.g. "SN:1001;IME:...;BAT:80;LCK:1;PIN:1;SW:1.0". */
        fun seal(id: ByteArray, text: String) = NfcTagRobot(id, NdefMessage(NdefRecord.createTextRecord("en", text)))

        /**
         * The phone has NFC hardware, switched on or off. Call it before MainActivity starts: the
         * adapter is looked up (and cached, null without the feature) in its first onResume.
         */
        fun nfc(context: Context, enabled: Boolean) {
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
            shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(enabled)
        }
    }
}
