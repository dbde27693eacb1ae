package fs.stigma.driver.ui.utils.nfc

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcManager

object NfcUtils {
    fun isNfcSupported(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)
    }

    fun isNfcEnabled(context: Context): Boolean {
        // A missing NFC service or adapter yields false instead of throwing.
        val nfcManager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
        val adapter = nfcManager?.defaultAdapter
        return adapter?.isEnabled == true
    }
}
