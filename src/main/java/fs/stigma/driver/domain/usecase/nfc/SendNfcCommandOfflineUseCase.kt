/*
 * Sends a command to a PN01 NFC tag with a null extra argument and relays the repository's results
 * with errors normalised. Success, Loading, NfcNotEnabled and SystemError pass through unchanged.
 * An NFC error is replaced by one that names the command, and any other result becomes a generic
 * SystemError.
 */
package fs.stigma.driver.domain.usecase.nfc

import fs.stigma.driver.data.utils.preference.PreferenceManager
import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.nfc.NfcResult
import fs.stigma.driver.domain.repository.nfc.NfcRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import ru.taltatia.nfc.pn01.PN01

class SendNfcCommandOfflineUseCase(
    private val nfcRepository: NfcRepository,
    private val preferenceManager: PreferenceManager
) {

    operator fun invoke(
        pn01: PN01,
        command: DeviceCommand
    ): Flow<NfcResult> = flow {

        nfcRepository.sendCommand(pn01, command, null).collect { result ->
            when(result) {
                is NfcResult.Success, NfcResult.Loading, NfcResult.NfcNotEnabled -> {
                    emit(result)
                }

                is NfcResult.NfcError -> emit(NfcResult.NfcError("Команда ${command.commandName} не отправлена"))
                is NfcResult.SystemError -> emit(result)
                else -> emit(NfcResult.SystemError("Произошла ошибка"))

            }
        }

    }
}
