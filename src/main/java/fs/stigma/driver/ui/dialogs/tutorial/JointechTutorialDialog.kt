/*
 * Shows a two-step pairing tutorial inside a dialog, where each step is an image and an
 * instruction text stored at the same list index. One saved index chooses which pair is drawn.
 * TutorialTextButtonRow moves that index forward or back, and its apply action, the close button
 * and any outside dismiss request all call onDismiss.
 */
package fs.stigma.driver.ui.dialogs.tutorial

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.CloseButton
import fs.stigma.driver.ui.designSystem.components.StigmaDialog
import fs.stigma.driver.ui.designSystem.components.TutorialTextButtonRow
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

@Composable
fun JointechTutorialDialog(onDismiss: () -> Unit) {
    
    // Images and texts are matched by position, so both lists must keep the same length, because
    // the index is bounded only by the text count.
    val tutorialImages = listOf(
        painterResource(R.drawable.jt_tutorial1),
        painterResource(R.drawable.jt_tutorial2)
    )
    // trimIndent removes the shared source indentation so each step renders flush-left.
    val tutorialTexts = listOf(
        """
            1. Убедитесь, что Bluetooth включен на смартфоне, затем нажмите и удерживайте сенсорную кнопку BLE на корпусе ЭПУ до звукового сигнала.
            LED-индикатор GSM начнет мигать зеленым — устройство готово к сопряжению.
        """.trimIndent(),
        """
            2. Наведите камеру смартфона на штрих-код, расположенный на торце корпуса ЭПУ, чтобы начать взаимодействие с устройством.
        """.trimIndent()
    )
    
    // Passed as slideCount so the button row knows which step is last; with two texts the valid
    // indices are 0 and 1.
    val stepTutorialCount = tutorialTexts.size
    
    // rememberSaveable keeps the current step across recomposition and configuration changes,
    // starting from the first step.
    val tutorialIndex = rememberSaveable { mutableIntStateOf(0) }
    
    StigmaDialog(
        onDismissRequest = onDismiss
    ) {
        CloseButton(onClick = onDismiss)
        
        Spacer(modifier = Modifier.height(16.dp))
        
        Image(
            painter = tutorialImages[tutorialIndex.intValue],
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .size(width = 280.dp, height = 186.dp)
        )
        
        Spacer(modifier = Modifier.height(16.dp))
        
        Text(
            text = tutorialTexts[tutorialIndex.intValue],
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onBackground
        )
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // The index is changed here with no bounds check, so keeping it between 0 and slideCount
        // minus 1 depends on which buttons the row offers at each index.
        TutorialTextButtonRow(
            currentIndex = tutorialIndex.intValue,
            slideCount = stepTutorialCount,
            onNext = { tutorialIndex.intValue++ },
            onPrevious = { tutorialIndex.intValue-- },
            onApply = onDismiss
        )
        
    }
    
}

@Preview
@Composable
private fun PreviewJointechTutorialDialog() {
    // The app theme supplies the MaterialTheme typography and colors the dialog reads.
    StigmaDriverTheme { JointechTutorialDialog(onDismiss = {}) }
}
