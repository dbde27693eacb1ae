/*
 * Holds a stored composable that renders the device-actions-unavailable dialog for an IN_WAY
 * shipment status, passing an empty callback.
 */
package fs.stigma.driver.ui.dialogs.error

import androidx.compose.runtime.Composable

import fs.stigma.driver.ui.model.shipment.ShipmentStatus

object ComposableSingletonsDeviceActionsNotAvailableDialogKt {
  internal val previewContent: @Composable () -> Unit = @Composable
      {
    val shipmentStatus = ShipmentStatus.IN_WAY.status
    DeviceActionsNotAvailableDialog(shipmentStatus,
      {
      })
  }
}
