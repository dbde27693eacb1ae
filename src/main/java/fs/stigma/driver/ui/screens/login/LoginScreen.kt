/*
 * Renders the driver login form and connects it to LoginViewModel: LoginScreen gets the view model
 * from Koin, collects its UiState in a lifecycle-aware way and passes the state and the onEvent
 * handler to the stateless LoginContent. Each input shows the value held in UiState and reports
 * edits back as LoginEvent.System events. The login button and the keyboard Done action both send
 * LoginEvent.Network.Login. A server URL picker appears only when the debug-only toggle is on, and
 * that toggle also decides whether the login carries the chosen URL.
 */
package fs.stigma.driver.ui.screens.login

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.ui.tooling.preview.Preview

import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.Logo
import fs.stigma.driver.ui.designSystem.components.StigmaDropdownMenu
import fs.stigma.driver.ui.designSystem.components.StigmaFilledButton
import fs.stigma.driver.ui.designSystem.components.StigmaLoader
import fs.stigma.driver.ui.designSystem.components.StigmaOutlinedTextField
import fs.stigma.driver.ui.designSystem.components.StigmaSnackbar
import fs.stigma.driver.ui.designSystem.components.StigmaTextButton
import fs.stigma.driver.ui.designSystem.components.SnackbarType
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme

import org.koin.compose.viewmodel.koinViewModel

@Composable
internal fun LoginScreen(
    navigateToShipmentDetails: () -> Unit
) {
    // The view model comes from Koin, so its dependencies are resolved there and it is kept across
    // recompositions of this screen.
    val viewModel = koinViewModel<LoginViewModel>()
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so
    // updates that arrive in the background show up when the screen returns.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // isDebug is fixed to false here, so the URL toggle is never drawn on this path.
    // isAdvancedVisible therefore stays false, and every login sent from here uses withUrl =
    // false.
    LoginContent(
        isDebug = false,
        state = state,
        onEvent = viewModel::onEvent,
    )

    // Navigates once when loginSuccess turns true, not on every recomposition.
    LaunchedEffect(state.loginSuccess) {
        if (state.loginSuccess)
            navigateToShipmentDetails()
    }
}

@Preview
@Composable
private fun PreviewLoginContent() {
    // The preview turns debug on so the URL toggle button is visible, starts from a default
    // UiState and ignores all events.
    StigmaDriverTheme {
        LoginContent(
            isDebug = true,
            state = LoginViewModel.UiState(),
            onEvent = {},
        )
    }
}

@Composable
internal fun LoginContent(
    isDebug: Boolean,
    state: LoginViewModel.UiState,
    onEvent: (LoginEvent) -> Unit,
) {
    // These are the fixed choices in the server URL dropdown; picking one sends SetUrl with that
    // exact string.
    val serverUrls = listOf(
        "https://api-dev2.example",
        "https://api-preprod.example",
        "https://api.example"
    )
    // rememberSaveable keeps the open state of the menu and the advanced-section toggle across
    // configuration changes, which plain remember would lose.
    var isUrlDropdownExpanded by rememberSaveable { mutableStateOf(false) }
    var isAdvancedVisible by rememberSaveable { mutableStateOf(false) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .systemBarsPadding()
    ) {
        // The Column only fills the width; the full-size Box bounds its height, and the weighted
        // spacer near the bottom takes up what is left of it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.height(72.dp))

            Logo()

            Spacer(modifier = Modifier.height(48.dp))

            Text(
                text = stringResource(R.string.login_title),
                style = MaterialTheme.typography.titleLarge,
                color = MaterialTheme.colorScheme.onBackground
            )

            Spacer(Modifier.height(40.dp))

            // The URL field and its menu exist only while the advanced section is shown, and they
            // animate in and out with it.
            AnimatedVisibility(isAdvancedVisible) {
                // key(state.url) makes Compose treat the field as a new instance whenever the URL
                // changes, so anything it remembers internally is rebuilt for the new value.
                key(state.url) {
                    // The field is read-only with an empty onValueChange, so its text changes only
                    // through SetUrl events from the dropdown. Tapping the field or its arrow
                    // toggles the menu. Bottom padding drops to 0 while the menu is open, so the
                    // menu sits directly under the field.
                    StigmaOutlinedTextField(
                        label = stringResource(R.string.server_url),
                        value = state.url,
                        onValueChange = {},
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { isUrlDropdownExpanded = !isUrlDropdownExpanded }
                            .padding(bottom = if (isUrlDropdownExpanded) 0.dp else 16.dp),
                        errorText = if (state.invalidFields.contains(LoginViewModel.InvalidField.EMPTY_URL)) stringResource(R.string.empty_field) else null,
                        readOnly = true,
                        trailingIcon = {
                            IconButton(onClick = { isUrlDropdownExpanded = !isUrlDropdownExpanded }) {
                                // The arrow turns 180 degrees while the menu is open and returns
                                // to 0 when it closes.
                                Image(
                                    painter = painterResource(R.drawable.ic_arrow),
                                    contentDescription = null,
                                    modifier = Modifier.rotate(if (isUrlDropdownExpanded) 180f else 0f)
                                )
                            }
                        }
                    )
                }

                // The menu spans 90% of the available width. onDismiss only closes it and leaves
                // the URL unchanged.
                StigmaDropdownMenu(
                    expanded = isUrlDropdownExpanded,
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.background)
                        .fillMaxWidth(0.9f)
                        .padding(horizontal = 16.dp),
                    content = {
                        Spacer(modifier = Modifier.height(16.dp))

                        serverUrls.forEach { url ->
                            Box(
                                modifier = Modifier
                                    .height(44.dp)
                                    .clickable {
                                        // The choice is sent before the menu closes. The field
                                        // shows it only after the view model puts it in state.url.
                                        onEvent(LoginEvent.System.SetUrl(url))
                                        isUrlDropdownExpanded = false
                                    },
                                contentAlignment = Alignment.CenterStart
                            ) {
                                Text(
                                    text = url,
                                    textAlign = TextAlign.Center,
                                    style = MaterialTheme.typography.bodyLarge
                                )
                            }
                        }

                        Spacer(Modifier.height(16.dp))
                    },
                    onDismiss = { isUrlDropdownExpanded = false }
                )
            }

            // Each keystroke goes to the view model, and the field displays state.vehicleNumber
            // back, so the text on screen is whatever the view model stores. The error text
            // appears only while EMPTY_VEHICLE is in invalidFields.
            StigmaOutlinedTextField(
                label = stringResource(R.string.vehicle_number),
                value = state.vehicleNumber,
                onValueChange = { onEvent(LoginEvent.System.SetVehicleNumber(it)) },
                modifier = Modifier.fillMaxWidth(),
                errorText = if (state.invalidFields.contains(LoginViewModel.InvalidField.EMPTY_VEHICLE)) stringResource(R.string.empty_field) else null,
                imeAction = ImeAction.Next
            )

            Spacer(modifier = Modifier.height(16.dp))

            // Edits are sent as SetPassword but shown from state.key. VisualTransformation.None
            // leaves the characters readable even though the keyboard type is Password. The Done
            // key sends the same Login event as the button below.
            StigmaOutlinedTextField(
                label = stringResource(R.string.key),
                value = state.key,
                onValueChange = { onEvent(LoginEvent.System.SetPassword(it)) },
                modifier = Modifier.fillMaxWidth(),
                errorText = if (state.invalidFields.contains(LoginViewModel.InvalidField.EMPTY_KEY)) stringResource(R.string.empty_field) else null,
                visualTransformation = VisualTransformation.None,
                imeAction = ImeAction.Done,
                onDoneAction = { onEvent(LoginEvent.Network.Login(withUrl = isAdvancedVisible)) },
                keyboardType = KeyboardType.Password
            )

            Spacer(modifier = Modifier.height(64.dp))

            // withUrl follows the advanced toggle, so the chosen URL is part of the login only
            // while the URL section is shown.
            StigmaFilledButton(
                text = stringResource(R.string.login),
                onClick = { onEvent(LoginEvent.Network.Login(withUrl = isAdvancedVisible)) },
                contentPadding = PaddingValues(horizontal = 45.dp, vertical = 16.dp)
            )

            Spacer(Modifier.height(28.dp))

            // This button is the only way to show the URL section, and it exists only in debug
            // mode. Its label switches between the two strings according to the current toggle.
            if (isDebug) {
                StigmaTextButton(
                    text = stringResource(
                        id = if (isAdvancedVisible) R.string.login_without_url else R.string.login_with_url
                    ),
                    onClick = { isAdvancedVisible = !isAdvancedVisible }
                )
            }

            // This spacer takes all leftover height, so the version line below sits at the bottom
            // of the screen.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = "Версия 1.3.1, Android: 8.0+",
                color = MaterialTheme.colorScheme.tertiary,
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(24.dp))
        }

        // An empty networkError means there is no error. The snackbar is drawn after the Column
        // inside the Box, so it overlays the form.
        if (state.networkError.isNotEmpty()) {
            StigmaSnackbar(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 24.dp),
                message = state.networkError,
                type = SnackbarType.ERROR
            )
        }

        // The loader is drawn last, so it sits above the form and the snackbar for as long as
        // state.loading is true.
        if (state.loading) {
            StigmaLoader()
        }
    }
}
