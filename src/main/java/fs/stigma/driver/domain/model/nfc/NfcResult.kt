/*
 * Models the outcomes of an NFC operation: loading, success, an NFC or system error with its
 * message, seal info read from a device, or NFC not enabled.
 */
package fs.stigma.driver.domain.model.nfc

import ru.taltatia.nfc.pn01.SealInfo

sealed interface NfcResult {
    data object Loading : NfcResult
    data object Success : NfcResult
    data class NfcError(val error: String) : NfcResult
    data class SystemError(val error: String) : NfcResult
    data class DeviceInfo(val info: SealInfo) : NfcResult
    data object NfcNotEnabled : NfcResult
}
