/*
 * Builds a composable message body telling the user that NFC is off and how to turn it on, stored
 * as a JvmField lambda value. It emits two paragraphs of Russian text and then a row pairing an
 * NFC icon with a quick-settings hint, separated by 8 dp spacers. All text uses the current
 * MaterialTheme's onSurface color and bodyLarge style. No container wraps the top-level items, so
 * the caller's layout scope decides how they stack.
 */
package fs.stigma.driver.ui.dialogs.info

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fs.stigma.driver.R

/**
 * Message body explaining how to turn on NFC.
 */
@kotlin.jvm.JvmField
val nfcNotEnabledMessage: (@Composable () -> Unit) = @Composable {

        Text(
           text="На вашем устройстве отключен модуль NFC.",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
        // The gap only reads as vertical spacing when the caller places these items in a column.
        Spacer(modifier = Modifier.height(8.dp))
        // Names three alternative settings sections under which the NFC switch may be found.
        Text(
           text = "В настройках телефона в разделе «Подключения», «Подключенные устройства» или «Беспроводные сети» найдите пункт NFC и переведите переключатель в активное положение.",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Top alignment keeps the icon level with the first line when the hint wraps onto several
        // lines.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // A null contentDescription makes accessibility services treat the icon as decorative,
            // leaving the meaning to the text beside it.
            Image(
                painter = painterResource(R.drawable.ic_nfc),
                contentDescription = null
            )
            // Horizontal gap between the icon and the hint text.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Также можно активировать NFC через панель быстрых настроек («шторку»), нажав на соответствующий значок.",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
        }
}
