package fs.stigma.driver.ui.dialogs.nfc

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import ru.taltatia.nfc.pn01.PN01

/**
 * Each lambda is created once, when the object loads, and is then shared by every call site.
 */
object `ComposableSingletons$NfcDialogKt` {
    internal val `lambda$1536325155`: @Composable () -> Unit = {
        NfcLogic(
            modifier = Modifier
                .fillMaxWidth()
        )
    }

    /**
     * Shows the content in its error state with placeholder inputs: an empty car number,
     * DeviceCommand.NONE and callbacks that do nothing.
     */
    internal val `lambda$197305534`: @Composable () -> Unit = {
        NfcContent(
            state = NfcViewModel.UiState(
                errorMessage = "Ошибка",
            ),
            setDeviceCommand = {},
            pn01 = PN01(ComponentActivity()),
            carNumber = "",
            command = DeviceCommand.NONE,
            onFailRetry = {},
        )
    }

    internal val `lambda$735992323`: @Composable () -> Unit = {
        NfcTutorial(
            onSetNFCEmulatorAvailable = {},
            modifier = Modifier
                .fillMaxWidth(),
        )
    }
}
