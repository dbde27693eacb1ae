package fs.stigma.driver.ui.utils.nfc

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcManager
import android.provider.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState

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

@Composable
fun rememberNfcStatus(): Triple<Boolean, Boolean, () -> Unit> {
    val context = LocalContext.current

    // Проверяем поддержку NFC
    val isNfcSupported = remember(context) {
        NfcUtils.isNfcSupported(context)
    }

    // Проверяем, включен ли NFC: read on each composition. Reading the lifecycle state recomposes
    // this when the screen resumes, e.g. back from the settings.
    LocalLifecycleOwner.current.lifecycle.currentStateAsState().value
    val isNfcEnabled = run {
        if (isNfcSupported) NfcUtils.isNfcEnabled(context) else false
    }

    // Функция для открытия настроек NFC
    val openNfcSettings: () -> Unit = remember(context) {
        {
            try {
                val intent = Intent(Settings.ACTION_NFC_SETTINGS).apply {
                    // Needed because the context may not be an Activity, and starting an activity
                    // from another kind of context requires a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                // Проверяем, может ли устройство обработать этот intent
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    // Fallback: открываем общие настройки беспроводных соединений
                    fallbackToWirelessSettings(context)
                }
            } catch (e: Exception) {
            }
        }
    }

    // Order is supported, enabled, then the action that opens settings.
    return Triple(isNfcSupported, isNfcEnabled, openNfcSettings)
}

/**
 * Does nothing if no wireless settings screen resolves or starting it throws.
 */
private fun fallbackToWirelessSettings(context: Context) {
    try {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    } catch (e: Exception) {
        // Если даже это не работает, ничего не делаем
    }
}
