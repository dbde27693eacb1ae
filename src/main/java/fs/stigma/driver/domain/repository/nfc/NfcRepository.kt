/*
 * Talks to a device through a PN01 handle. It reads device info or sends a command with an
 * optional user id, and both stream NfcResult values.
 */
package fs.stigma.driver.domain.repository.nfc

import fs.stigma.driver.domain.model.bluetooth.DeviceCommand
import fs.stigma.driver.domain.model.nfc.NfcResult
import kotlinx.coroutines.flow.Flow
import ru.taltatia.nfc.pn01.PN01

interface NfcRepository {
    fun readDeviceInfo(pn01: PN01): Flow<NfcResult>

    fun sendCommand(pn01: PN01, command: DeviceCommand, userId: String?): Flow<NfcResult>
}
