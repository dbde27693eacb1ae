/*
 * Composition local for the PN01 NFC helper. Reading it where no value was provided throws an
 * error.
 */
package fs.stigma.driver.ui.utils.nfc

import androidx.compose.runtime.staticCompositionLocalOf
import ru.taltatia.nfc.pn01.PN01

val LocalPn01Provider = staticCompositionLocalOf<PN01> { error("No PN01 provided") }
