/*
 * Builds a family of modal dialogs on one shared frame. StigmaDialog puts the caller's content in
 * a platform Dialog, inside a rounded Card with a padded Column. The success, information and
 * error variants fill that column with a tinted title banner from TextWithGradient and then the
 * caller's content; the button variants add an apply/dismiss row after that. In every variant the
 * same onDismiss lambda is passed both as the dialog's dismiss request and to its close or dismiss
 * button. So tapping outside, pressing back and the button all reach one callback, and the caller
 * must hide the dialog there. Private previews render each variant with sample text.
 */
package fs.stigma.driver.ui.designSystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

/**
 * The modifier goes to the Card, not the Column, so callers size or offset the whole surface. The
 * Column always fills the card's width with 24dp padding on every side. Content runs in
 * ColumnScope, so children can use column-only modifiers such as align or weight, and
 * horizontalAlignment sets the default for all of them.
 */
@Composable
fun StigmaDialog(
    onDismissRequest: () -> Unit,
    modifier: Modifier = Modifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit
) {
    Dialog(onDismissRequest = onDismissRequest) {
        Card(
            modifier = modifier,
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.background
            )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = horizontalAlignment,
                content = content
            )
        }
    }
}

@Composable
fun SuccessDialog(
    title: String,
    content: @Composable () -> Unit,
    onDismiss: () -> Unit
) {
    // The close button comes before the title, so it sits above the banner. This variant has no
    // action buttons, so dismissal is the only outcome.
    StigmaDialog(onDismissRequest = onDismiss) {
        CloseButton(onClick = onDismiss)
        Spacer(modifier = Modifier.height(8.dp))
        // The title is fixed green text on a pale green-to-white gradient with the success icon,
        // whatever the theme.
        TextWithGradient(
            text = title,
            textColor = Color(0xFF219B26),
            textStyle =  MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            gradientColors = listOf(
                Color(0xFFE9F5EA),
                Color.White
            ),
            icon = painterResource(R.drawable.ic_snack_success)
        )
        Spacer(modifier = Modifier.height(24.dp))
        content()
    }
}

/**
 * There is no close button here. Dismissing by back press or an outside tap calls onDismiss,
 * exactly as the dismiss button in DialogButtonRow does, so callers cannot tell the two apart.
 */
@Composable
fun InformationDialogWithButtons(
    title: String,
    content: @Composable () -> Unit,
    applyText: String,
    dismissText: String,
    onApply: () -> Unit,
    onDismiss: () -> Unit
) {
    StigmaDialog(onDismissRequest = onDismiss) {
        // The title colour comes from the theme's primary colour, while the gradient colours stay
        // fixed.
        TextWithGradient(
            text = title,
            textColor = MaterialTheme.colorScheme.primary,
            textStyle =  MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            gradientColors = listOf(
                Color(0xFFE8F2FF),
                Color.White
            ),
            icon = painterResource(R.drawable.ic_snack_info)
        )
        Spacer(modifier = Modifier.height(24.dp))
        content()
        // The gap before the buttons is twice the 24dp gap above the content.
        Spacer(modifier = Modifier.height(48.dp))
        DialogButtonRow(
            applyText = applyText,
            dismissText = dismissText,
            onApply = onApply,
            onDismiss = onDismiss
        )
    }
}


/**
 * The layout matches SuccessDialog step for step. Only the title colour (the theme error colour),
 * the pink gradient and the error icon differ.
 */
@Composable
fun ErrorDialog(
    title: String,
    content: @Composable () -> Unit,
    onDismiss: () -> Unit
) {
    StigmaDialog(onDismissRequest = onDismiss) {
        CloseButton(onClick = onDismiss)
        Spacer(modifier = Modifier.height(8.dp))
        TextWithGradient(
            text = title,
            textColor = MaterialTheme.colorScheme.error,
            textStyle =  MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            gradientColors = listOf(
                Color(0xFFF9DEDC),
                Color.White
            ),
            icon = painterResource(R.drawable.ic_snack_error)
        )
        Spacer(modifier = Modifier.height(24.dp))
        content()
    }
}

/**
 * This is the button layout of InformationDialogWithButtons with the error styling of ErrorDialog.
 */
@Composable
fun ErrorDialogWithButtons(
    title: String,
    content: @Composable () -> Unit,
    applyText: String,
    dismissText: String,
    onApply: () -> Unit,
    onDismiss: () -> Unit
) {
    StigmaDialog(onDismissRequest = onDismiss) {
        TextWithGradient(
            text = title,
            textColor = MaterialTheme.colorScheme.error,
            textStyle =  MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium),
            gradientColors = listOf(
                Color(0xFFF9DEDC),
                Color.White
            ),
            icon = painterResource(R.drawable.ic_snack_error)
        )
        Spacer(modifier = Modifier.height(24.dp))
        content()
        Spacer(modifier = Modifier.height(48.dp))
        DialogButtonRow(
            applyText = applyText,
            dismissText = dismissText,
            onApply = onApply,
            onDismiss = onDismiss
        )
    }
}

@Preview
@Composable
private fun PreviewSuccessDialog() {
    // This preview is the only one not wrapped in StigmaDriverTheme, so MaterialTheme falls back
    // to its default colour scheme and typography here.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SuccessDialog(
            "Успешно",
            { Text("Компания перенесена в чёрный список") },
            remember { {} }
        )
    }
}

@Preview
@Composable
private fun PreviewInformationDialogWithButtons() {
    StigmaDriverTheme {
        // The arguments are positional: title, content, applyText, dismissText and onApply. The
        // trailing empty lambda binds to onDismiss.
        InformationDialogWithButtons(
            "Подтвердите действие",
            { Text("Вы уверены, что хотите перенести компанию \"Название\" в чёрный список?") },
            "Да",
            "Отмена",
            {}
        ) {}
    }
}

@Preview
@Composable
private fun PreviewErrorDialog() {
    StigmaDriverTheme {
        // The trailing lambda is onDismiss, the last parameter after title and content.
        ErrorDialog(
            "Ошибка",
            { Text("Необходимо заполнить поле") }
        ) {}
    }
}

@Preview
@Composable
private fun PreivewErrorDialogWithButtons() {
    StigmaDriverTheme {
        ErrorDialogWithButtons(
            "Подтвердите действие",
            { Text("Вы уверены, что хотите перенести компанию \"Название\" в чёрный список?") },
            "Да",
            "Отмена",
            {}
        ) {}
    }
}
