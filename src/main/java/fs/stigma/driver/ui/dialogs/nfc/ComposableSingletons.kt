package fs.stigma.driver.ui.dialogs.nfc

import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import ru.taltatia.nfc.pn01.PN01

/**
 * Each lambda is created once, when the object loads, and is then shared by every call site.
 * Named without the "$" so it does not clash with the class the Compose compiler generates for
 * NfcDialog.kt.
 */
object ComposableSingletonsNfcDialogKt {
    internal val nfcLogicSample: @Composable () -> Unit = {
        NfcLogic(
            modifier = Modifier
                .fillMaxWidth()
        )
    }

    /**
     * Shows the content in its error state with placeholder inputs: an empty device id,
     * DeviceCommand.NONE and callbacks that do nothing.
     */
    internal val nfcContentErrorSample: @Composable () -> Unit = {
        NfcContent(
            state = NfcViewModel.UiState(
                nfcError = "Ошибка",
            ),
            onEvent = {},
            pn01 = PN01(ComponentActivity()),
            deviceId = "",
            deviceCommand = DeviceCommand.NONE,
            onDismiss = {},
        )
    }

    internal val nfcTutorialSample: @Composable () -> Unit = {
        NfcTutorial(
            onReadInfoButtonClick = {},
            modifier = Modifier
                .fillMaxWidth(),
        )
    }
}
