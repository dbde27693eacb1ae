/*
 * Shows the animated splash screen, starts the authorization check once, and navigates onward
 * after the check resolves. The authorized value is collected with lifecycle awareness, and each
 * change restarts the navigation effect. That effect waits 2.5 seconds, then goes to shipment
 * detail when the value is true or to wake-up when it is false. While the value is still null it
 * does nothing.
 */
package fs.stigma.driver.ui.screens.start

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import fs.stigma.driver.ui.designSystem.components.AnimatedBackground
import fs.stigma.driver.ui.designSystem.components.AnimatedLogo
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

import kotlinx.coroutines.delay

import org.koin.androidx.compose.koinViewModel

@Composable
fun StartScreen(
    navigateToWakeup: () -> Unit,
    navigateToShipmentDetail: () -> Unit,
) {
    val viewModel: StartViewModel = koinViewModel()

    val authorized by viewModel.authorized.collectAsStateWithLifecycle()

    // Keyed on Unit so the check starts once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(key1 = Unit) {
        viewModel.isAuthorized()
    }

    // Keying on authorized cancels a pending wait when the value changes, so only the latest
    // result navigates; a change from null to true starts a fresh 2500 ms wait.
    LaunchedEffect(key1 = authorized) {
        delay(timeMillis = 2500)

        // Stay on the start screen until the authorization result is known
        when (authorized ?: return@LaunchedEffect) {
            true -> navigateToShipmentDetail()
            false -> navigateToWakeup()
        }
    }

    StartContent()
}

@Composable
internal fun StartContent() = Column(
    modifier = Modifier
        .fillMaxSize()
        .background(color = MaterialTheme.colorScheme.background)
    ,
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Top,
) {
    // This weighted spacer takes the free space above, so the logo and background sit at the
    // bottom of the column.
    Spacer(modifier = Modifier.weight(weight = 1f))
    AnimatedLogo()
    Spacer(modifier = Modifier.size(size = 4.dp))
    AnimatedBackground(modifier = Modifier.size(
        width = 431.dp,
        height = 396.dp
    ))
}

@Preview
@Composable
private fun PreviewStartContent() = StigmaDriverTheme {
    StartContent()
}
