/*
 * Wraps callback-based PN01 NFC operations in Flows of NfcResult. Each flow first emits Loading,
 * then starts one PN01 call. That call's callback sends one final result and closes the channel,
 * and awaitClose keeps the flow open until then. PN01 errors become NfcNotEnabled when NFC is off,
 * otherwise an NfcError carrying an AppError message specific to the operation.
 */
package fs.stigma.driver.data.repository.nfc

import fs.stigma.driver.data.network.error.AppError
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.nfc.NfcResult
import fs.stigma.driver.domain.repository.nfc.NfcRepository
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import ru.taltatia.nfc.pn01.PN01
import ru.taltatia.nfc.pn01.SealInfo

class NfcRepositoryImpl : NfcRepository {

    override fun sendCommand(
        pn01: PN01,
        command: DeviceCommand,
        userId: String?
    ): Flow<NfcResult> = callbackFlow {
        // Loading is sent before the command starts, so collectors see it before any callback
        // result.
        trySend(NfcResult.Loading)
        when (command) {
            DeviceCommand.OPEN -> {
                openDevice(pn01, userId) { result ->
                    trySend(result)
                    close()
                }
            }
            DeviceCommand.WAKE_UP -> {
                wakeupDevice(pn01, userId) { result ->
                    trySend(result)
                    close()
                }
            }
            // NONE starts no operation and never calls close, so after Loading the flow stays open
            // until the collector cancels it.
            DeviceCommand.NONE -> {}
        }
        // Suspends until a callback calls close or the collector cancels; callbackFlow throws if
        // the block returns without awaiting close.
        awaitClose()
    }

    override fun readDeviceInfo(pn01: PN01): Flow<NfcResult> = callbackFlow {
        trySend(NfcResult.Loading)
        pn01.readInfo(object : PN01.ReadCallback {
            override fun onSuccess(deviceInfo: SealInfo) {
                trySend(NfcResult.DeviceInfo(deviceInfo))
                close()
            }
            override fun onError(error: PN01.Errors) {
                when (error) {
                    PN01.Errors.NFC_NOT_ENABLED -> trySend(NfcResult.NfcNotEnabled)
                    // An unreadable tag gets its own message; any other error is reported as a
                    // generic info-read failure.
                    PN01.Errors.NFC_CAN_NOT_READ_TAG -> {
                        trySend(NfcResult.NfcError(AppError.CAN_NOT_READ_TAG.message))
                    }
                    else -> {
                        trySend(NfcResult.NfcError(AppError.CAN_NOT_READ_INFO.message))
                    }
                }
                close()
            }
        })
        awaitClose()
    }

    private fun openDevice(
        pn01: PN01,
        userId: String?,
        callback: (NfcResult) -> Unit
    ) {
        // A null userId is sent as an empty string, and the result goes to the callback so the
        // caller decides when to close the flow.
        pn01.openDevice("BY_BTS", userId ?: "", object : PN01.WriteCallback {
            override fun onSuccess() {
                callback(NfcResult.Success)
            }
            override fun onError(errors: PN01.Errors) {
                when (errors) {
                    PN01.Errors.NFC_NOT_ENABLED -> callback(NfcResult.NfcNotEnabled)
                    else -> callback(NfcResult.NfcError(AppError.CAN_NOT_OPEN_LOCK.message))
                }
            }
        })
    }

    private fun wakeupDevice(
        pn01: PN01,
        userId: String?,
        callback: (NfcResult) -> Unit
    ) {
        // Mirrors openDevice, but non-NFC errors report CAN_NOT_WAKEUP.
        pn01.wakeupDevice("BY_BTS", userId ?: "", object : PN01.WriteCallback {
            override fun onSuccess() {
                callback(NfcResult.Success)
            }
            override fun onError(errors: PN01.Errors) {
                when (errors) {
                    PN01.Errors.NFC_NOT_ENABLED -> callback(NfcResult.NfcNotEnabled)
                    else -> callback(NfcResult.NfcError(AppError.CAN_NOT_WAKEUP.message))
                }
            }
        })
    }
}
