/*
 * Turns each shipment result from the start screen's request into the view model's authorized
 * flag, and ignores loading results.
 */
package fs.stigma.driver.ui.screens.start

import fs.stigma.driver.data.network.utils.Resource
import fs.stigma.driver.domain.model.network.shipment.DomainShipment

import kotlinx.coroutines.flow.FlowCollector

internal class IsAuthorizedCollector(
    private val viewModel: StartViewModel
) : FlowCollector<Resource<DomainShipment>> {

    override suspend fun emit(value: Resource<DomainShipment>) = when (value) {
        is Resource.Loading -> Unit
        is Resource.Success -> {
            val errorMessage = value.data.errorMessage

            // A success with no error message counts as authorized; any error message means not
            // authorized.
            val authorized = errorMessage == null
            viewModel._authorized.value = authorized
        }
    }
}
