/*
 * Holds the start screen's authorization state, which is null until known and then true or false.
 * isAuthorized runs the current-shipment use case in the view model scope and passes its results
 * to IsAuthorizedCollector, which writes the state.
 */
package fs.stigma.driver.ui.screens.start

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import fs.stigma.driver.data.network.utils.asResult
import fs.stigma.driver.domain.usecase.shipment.GetCurrentShipmentUseCase

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StartViewModel(
    private val getCurrentShipmentUseCase: GetCurrentShipmentUseCase
) : ViewModel() {

    /**
     * Internal so the collector can write it, while the screen reads only the read-only authorized
     * view.
     */
    internal val _authorized = MutableStateFlow<Boolean?>(value = null)
    val authorized = _authorized.asStateFlow()

    fun isAuthorized() {
        viewModelScope.launch {
            getCurrentShipmentUseCase()
                .asResult()
                .collect(IsAuthorizedCollector(viewModel = this@StartViewModel))
        }
    }
}
