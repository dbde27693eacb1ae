package fs.stigma.driver.ui.screens.login

import androidx.compose.runtime.Composable

// Login content with a default state and a no-op event handler.
internal val loginContentPreview: @Composable () -> Unit = {
    LoginContent(true, LoginViewModel.UiState(), {})
}
