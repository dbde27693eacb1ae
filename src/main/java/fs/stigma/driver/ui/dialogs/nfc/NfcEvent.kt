/*
 * Events grouped under three nested interfaces: a dialog toggle, commands sent through a PN01 with
 * or without device data, and a device lookup by id.
 */
package fs.stigma.driver.ui.dialogs.nfc

import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.network.device.DomainDeviceDto
import ru.taltatia.nfc.pn01.PN01

sealed interface NfcEvent {

    sealed interface Ui {
        /**
         * Implements NfcEvent directly, not Ui, so an is-check against Ui never matches it; every
         * event here likewise implements only NfcEvent.
         */
        data class ShowNfcNotEnabledDialog(val show: Boolean) : NfcEvent
    }

    sealed interface Nfc {
        data class SendCommand(
            val pn01: PN01,
            val device: DomainDeviceDto,
            val command: DeviceCommand,
            val resend: Boolean = false
        ) : NfcEvent
        data class SendCommandOffline(
            val pn01: PN01,
            val command: DeviceCommand,
            val resend: Boolean = false
        ) : NfcEvent
    }

    sealed interface Network {
        data class GetDevice(val pn01: PN01, val deviceId: String) : NfcEvent
    }
}
