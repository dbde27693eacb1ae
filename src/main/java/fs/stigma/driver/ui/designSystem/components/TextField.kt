/*
 * Wraps the Material 3 OutlinedTextField in the app's fixed look. It is always single-line, uses
 * bodyLarge text and 8 dp rounded corners, and takes its border colours from the theme:
 * outlineVariant when unfocused and primary when focused. Keyboard type and IME action are passed
 * through unchanged. Only the Done action is tied to onDoneAction; other IME actions keep the
 * field's default handling. The value is not held here, so the caller owns the state and must feed
 * each onValueChange result back into value, or typing shows no effect.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

/**
 * Outlined single-line field; a non-null [errorText] marks the field as invalid and is shown below it.
 */
@Composable
fun StigmaOutlinedTextField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    errorText: String? = null,
    readOnly: Boolean = false,
    trailingIcon: @Composable (() -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    imeAction: ImeAction = ImeAction.Default,
    onDoneAction: () -> Unit = {},
    keyboardType: KeyboardType = KeyboardType.Text
) {
    // errorText drives both isError and supportingText. With null, the field has no error state
    // and no supporting slot. An empty string still counts as non-null, so the field turns to its
    // error state and shows an empty line under it.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        readOnly = readOnly,
        label = { Text(label) },
        trailingIcon = trailingIcon,
        isError = errorText != null,
        supportingText = errorText?.let { { Text(it) } },
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onDoneAction() }),
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(
            unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
            focusedBorderColor = MaterialTheme.colorScheme.primary
        )
    )
}
