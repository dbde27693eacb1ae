/*
 * Shows a single shipment to the driver and lets them send a chosen command to a device on one of
 * its vehicles, over a scan dialog or NFC. ShipmentDetailScreen takes a ShipmentDetailViewModel
 * from Koin, collects its UiState and sends the first load and update-check events. It passes that
 * state to the stateless ShipmentDetailContent, which draws a header, shipment info, route and
 * transport cards and sends user actions back as ShipmentDetailEvent values. Each dialog is shown
 * only while its flag in UiState is set and is closed by sending an event that clears the flag. A
 * device's unlock button sends ShowChooseCommandDialog with that device's id, and applying a
 * command from that dialog sends OnDeviceUnlock.
 */
package fs.stigma.driver.ui.screens.shipmentDetail

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import fs.stigma.driver.R
import fs.stigma.driver.ui.designSystem.components.NotFoundPage
import fs.stigma.driver.ui.designSystem.components.Status
import fs.stigma.driver.ui.designSystem.components.StigmaIconButton
import fs.stigma.driver.ui.designSystem.components.StigmaLoader
import fs.stigma.driver.ui.designSystem.components.StigmaSnackbar
import fs.stigma.driver.ui.designSystem.components.StigmaUpdateLoader
import fs.stigma.driver.ui.designSystem.components.SnackbarType
import fs.stigma.driver.ui.designSystem.extension.DeviceScreenPreviews
import fs.stigma.driver.ui.designSystem.extension.customShadow
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme
import fs.stigma.driver.ui.dialogs.ChooseCommandDialog
import fs.stigma.driver.ui.dialogs.error.DeviceActionsNotAvailableDialog
import fs.stigma.driver.ui.dialogs.error.NfcNotAvailableDialog
import fs.stigma.driver.ui.dialogs.info.NewVersionAvailableDialog
import fs.stigma.driver.ui.dialogs.nfc.NfcDialog
import fs.stigma.driver.ui.dialogs.nfc.NfcViewModel
import fs.stigma.driver.ui.dialogs.scan.ScanDialog
import fs.stigma.driver.ui.dialogs.scan.ScanDialogViewModel
import fs.stigma.driver.ui.model.shipment.ShipmentStatus
import fs.stigma.driver.ui.model.shipment.StorageInfo
import fs.stigma.driver.ui.model.shipment.TransportElement
import fs.stigma.driver.ui.utils.nfc.rememberNfcStatus
import ru.taltatia.nfc.pn01.PN01

/**
 * Screen entry point: owns the ViewModel and the dialogs that take the activity, the PN01 reader
 * or the new-version data, and leaves all layout to ShipmentDetailContent.
 */
@Composable
fun ShipmentDetailScreen(
    activity: ComponentActivity,
    onLogout: () -> Unit,
    pn01: PN01
) {
    val model: ShipmentDetailViewModel = koinViewModel()
    // Collecting with the lifecycle pauses collection while the screen is below STARTED, and
    // recomposes the screen whenever the ViewModel publishes a new UiState.
    val state by model.state.collectAsStateWithLifecycle()
    // Only the first component of the NFC status is used: whether NFC is on, which decides between
    // the NFC dialog and the not-available dialog further down.
    val (nfcEnabled) = rememberNfcStatus()

    // LaunchedEffect(Unit) runs once when the screen enters composition, not on each
    // recomposition, so the shipment is requested once per visit; retries go through the
    // NotFoundPage button instead.
    LaunchedEffect(Unit) { model.onEvent(ShipmentDetailEvent.Network.GetShipment) }
    // Update check is a separate one-shot effect, so it is sent independently of the shipment
    // request.
    LaunchedEffect(Unit) { model.onEvent(ShipmentDetailEvent.Network.CheckForUpdate) }

    // The logout handler first sends HandleLogout to the ViewModel and only then calls the
    // caller's onLogout, so the model sees the logout before the caller acts on it.
    ShipmentDetailContent(
        state = state,
        onEvent = { event -> model.onEvent(event) },
        onLogout = {
            model.onEvent(ShipmentDetailEvent.System.HandleLogout)
            onLogout()
        }
    )

    if (state.showScanDialog) {
        // The key includes the time the dialog opened, remembered while it stays open, so each
        // dialog gets a ScanDialogViewModel separate from those of earlier dialogs.
        val modelScan: ScanDialogViewModel = koinViewModel(
            key = remember { "scan_viewmodel_${System.currentTimeMillis()}" }
        )
        // Device id, type and command come from the selection held in UiState, set earlier by the
        // unlock button and the choose-command dialog.
        ScanDialog(
            activity = activity,
            viewModel = modelScan,
            deviceId = state.selectedDeviceId,
            deviceType = state.selectedDeviceType,
            deviceCommand = state.selectedCommand,
            onDismiss = { model.onEvent(ShipmentDetailEvent.Ui.CloseWirelessCommunicationDialogs) }
        )
    }

    // Both branches close through the same CloseWirelessCommunicationDialogs event, so dismissing
    // either one clears showNfcDialog.
    if (state.showNfcDialog) {
        if (nfcEnabled) {
            // Keyed by the time the dialog opened, like the scan dialog, so each dialog gets an
            // NfcViewModel separate from any earlier one.
            val modelNfc: NfcViewModel = koinViewModel(
                key = remember { "nfc_viewmodel_${System.currentTimeMillis()}" }
            )
            // NfcDialog gets the PN01 instance passed into this screen, together with the selected
            // device id and command; unlike the scan dialog it takes no device type or activity.
            NfcDialog(
                viewModel = modelNfc,
                pn01 = pn01,
                deviceId = state.selectedDeviceId,
                deviceCommand = state.selectedCommand,
                onDismiss = { model.onEvent(ShipmentDetailEvent.Ui.CloseWirelessCommunicationDialogs) }
            )
        } else {
            // Shown in place of the NFC dialog when NFC is off, so no NfcViewModel is created in
            // that case.
            NfcNotAvailableDialog(
                onDismiss = {
                    model.onEvent(ShipmentDetailEvent.Ui.CloseWirelessCommunicationDialogs)
                }
            )
        }
    }

    // Version text falls back to an empty string when newVersion is null.
    if (state.showUpdateAppDialog) {
        // Dismiss is hidden only when forceUpdate is exactly true; a null newVersion or a null
        // forceUpdate both leave it visible.
        NewVersionAvailableDialog(
            version = state.newVersion?.version ?: "",
            isDismissVisible = state.newVersion?.forceUpdate != true,
            onUpdate = {
                model.onEvent(ShipmentDetailEvent.Ui.CloseAppUpdateDialog)
                model.onEvent(ShipmentDetailEvent.Network.UpdateAppVersion(activity))
            },
            onDismiss = { model.onEvent(ShipmentDetailEvent.Ui.CloseAppUpdateDialog) }
        )
    }
}

/**
 * Stateless layout of the screen: reads everything from UiState and reports every action through
 * onEvent, which lets the previews below drive it with a plain UiState.
 */
@Composable
private fun ShipmentDetailContent(
    state: ShipmentDetailViewModel.UiState,
    onEvent: (ShipmentDetailEvent) -> Unit,
    onLogout: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A network error replaces the whole body, header included, with NotFoundPage, whose
            // retry sends GetShipment again.
            if (state.networkError.isNotEmpty()) {
                NotFoundPage(
                    onUpdate = { onEvent(ShipmentDetailEvent.Network.GetShipment) },
                    modifier = Modifier.fillMaxSize()
                )
            } else {
                ShipmentDetailHeader(onLogout = onLogout)
                Spacer(Modifier.height(32.dp))
                // While shipment is null only the header and its spacer are drawn, for example
                // before the first load completes.
                state.shipment?.let { shipment ->
                    ShipmentInfo(
                        shipmentId = shipment.shipmentId,
                        shipmentStatus = shipment.shipmentStatus,
                        driverName = shipment.driverName
                    )
                    Spacer(Modifier.height(16.dp))
                    ShipmentRoute(route = shipment.route)
                    Spacer(Modifier.height(16.dp))
                    ShipmentTransportList(
                        transportList = shipment.transportList,
                        onDeviceUnlock = { deviceId ->
                            onEvent(ShipmentDetailEvent.Ui.ShowChooseCommandDialog(deviceId))
                        }
                    )
                }
            }
        }

        // At most one snackbar is shown: a system error takes priority, and the network error
        // appears only when systemError is empty.
        if (state.systemError.isNotEmpty()) {
            StigmaSnackbar(
                message = state.systemError,
                type = SnackbarType.ERROR,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 24.dp)
            )
        } else if (state.networkError.isNotEmpty()) {
            StigmaSnackbar(
                message = state.networkError,
                type = SnackbarType.ERROR,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 24.dp)
            )
        }

        // The loaders are the last children of the Box, so they are drawn over the content and the
        // snackbar; the two flags are independent and both loaders can show at once.
        if (state.loading) StigmaLoader()
        if (state.updating) StigmaUpdateLoader()
    }

    // The choose-command dialog lists state.commandSet for the selected device; applying a command
    // sends OnDeviceUnlock, which is where the flow toward the scan or NFC dialogs continues.
    if (state.showChooseCommandDialog) {
        ChooseCommandDialog(
            deviceId = state.selectedDeviceId,
            commandSet = state.commandSet,
            onApply = { command -> onEvent(ShipmentDetailEvent.System.OnDeviceUnlock(command)) },
            onDismiss = { onEvent(ShipmentDetailEvent.Ui.CloseChooseCommandDialog) }
        )
    }

    if (state.showActionsNotAvailableDialog) {
        // When the shipment is missing, the dialog is given the status text of CANCELLED.
        DeviceActionsNotAvailableDialog(
            shipmentStatus = state.shipment?.shipmentStatus?.status
                ?: ShipmentStatus.CANCELLED.status,
            onDismiss = { onEvent(ShipmentDetailEvent.Ui.CloseActionsNotAvailableDialog) }
        )
    }
}

/**
 * Title row with the logout button; 32 dp of top space sits above it, and the caller adds another
 * 32 dp below.
 */
@Composable
private fun ShipmentDetailHeader(
    onLogout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(32.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f lets the title take all width left after the spacer and icon, keeping the
            // logout icon at the end of the row.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(R.string.shipment_info),
                style = MaterialTheme.typography.titleLarge.copy(
                    fontWeight = FontWeight.Medium
                ),
                color = MaterialTheme.colorScheme.onBackground
            )

            Spacer(Modifier.width(16.dp))

            IconButton(onClick = onLogout) {
                Icon(
                    painter = painterResource(R.drawable.ic_logout),
                    contentDescription = null,
                    tint = Color.Unspecified
                )
            }
        }
    }
}

/**
 * Two rows: the shipment id with its status, then the driver label and name.
 */
@Composable
private fun ShipmentInfo(
    shipmentId: Int,
    shipmentStatus: ShipmentStatus,
    driverName: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_id),
                contentDescription = null
            )

            Spacer(Modifier.width(8.dp))

            Text(
                text = shipmentId.toString(),
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.Medium
                ),
                color = MaterialTheme.colorScheme.onBackground
            )

            // Weighted spacer takes the free space, pushing the status badge to the far end of the
            // row.
            Spacer(Modifier.weight(1f))

            // Status text and color both come from the ShipmentStatus value, so each status always
            // shows with its own color.
            Status(
                statusName = shipmentStatus.status,
                statusColor = shipmentStatus.color
            )
        }

        Spacer(Modifier.height(16.dp))

        Row(verticalAlignment = Alignment.CenterVertically) {
            Image(
                painter = painterResource(R.drawable.ic_avatar),
                contentDescription = null,
            )

            Spacer(Modifier.width(8.dp))

            Column(
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.driver),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.outline
                )

                Text(
                    text = driverName,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onBackground
                )
            }
        }
    }
}

/**
 * One row per route point, in list order, each with the point's own icon; an empty route leaves
 * only the label.
 */
@Composable
private fun ShipmentRoute(
    route: List<StorageInfo>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 32 dp start padding shifts the label in from the left edge of the point icons below it.
        Text(
            modifier = Modifier.padding(start = 32.dp),
            text = stringResource(R.string.route),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.outline
        )

        Spacer(Modifier.height(8.dp))

        route.forEach { point ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(point.pointIcon),
                    contentDescription = null
                )

                Spacer(Modifier.width(8.dp))

                Text(
                    text = if (point.code.isNotEmpty()) "${point.code} · ${point.name}" else "—",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onBackground
                )
            }
        }
    }
}

/**
 * Only this list scrolls; the header, info and route above it sit in a non-scrolling Column and
 * stay put.
 */
@Composable
private fun ShipmentTransportList(
    transportList: List<TransportElement>,
    onDeviceUnlock: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scrollState = rememberScrollState()
    Column(
        modifier = modifier
            .fillMaxWidth()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A 16 dp spacer follows every card, the last one included.
        transportList.forEach { transport ->
            TransportCard(
                transport = transport,
                onDeviceUnlock = onDeviceUnlock
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}

/**
 * Card for one vehicle: a title row, then its devices, then its fastenings, each list replaced by
 * a "not installed" line when empty.
 */
@Composable
private fun TransportCard(
    transport: TransportElement,
    onDeviceUnlock: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier
            .fillMaxWidth()
            .customShadow(
                color = Color.Black.copy(alpha = 0.10f),
                borderRadius = 8.dp,
                blurRadius = 2.dp,
                offsetY = 1.dp,
                spread = 1.dp
            ),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        )
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(transport.vehicleIcon),
                    contentDescription = null
                )

                Spacer(Modifier.width(8.dp))

                // Title shows the registration number first, then the vehicle name, joined by a
                // bullet.
                Text(
                    text = "${transport.registrationNumber} • ${transport.vehicleName}",
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontWeight = FontWeight.Medium
                    ),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }

            Spacer(Modifier.height(8.dp))

            if (transport.deviceList.isNotEmpty()) {
                // Every device card hands its unlock tap to onDeviceUnlock with that device's id,
                // which the content turns into ShowChooseCommandDialog.
                transport.deviceList.forEach { deviceId ->
                    ShipmentDeviceCard(
                        deviceId = deviceId,
                        onUnlock = onDeviceUnlock
                    )
                    Spacer(Modifier.height(8.dp))
                }
            } else {
                // Empty device list shows the lock icon with the "not installed" text, followed by
                // the same 8 dp gap a device card gets.
                NotInstalledComponent(icon = painterResource(R.drawable.ic_lock))
                Spacer(Modifier.height(8.dp))
            }

            // Fastenings get an 8 dp gap after each entry, but the "not installed" line in the
            // else branch has none, as it is the card's last row.
            if (transport.fasteningList.isNotEmpty())
                transport.fasteningList.forEach { fastening ->
                    ShipmentFasteningCard(fastening = fastening)
                    Spacer(Modifier.height(8.dp))
                }
            else
                NotInstalledComponent(icon = painterResource(R.drawable.ic_fastening))
        }
    }
}

/**
 * One lockable device: lock icon, its id, and an unlock button that reports this card's id.
 */
@Composable
private fun ShipmentDeviceCard(
    deviceId: String,
    onUnlock: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.background.copy(alpha = 0.7f)
        ),
    ) {
        Row(
            modifier = Modifier.padding(
                start = 4.dp,
                top = 4.dp,
                end = 8.dp,
                bottom = 4.dp
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(R.drawable.ic_lock),
                contentDescription = null
            )

            Spacer(Modifier.width(8.dp))

            // Weight 1f lets the id take the free width, so the unlock button stays at the end of
            // the row however long the id is.
            Text(
                modifier = Modifier.weight(1f),
                text = deviceId,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )

            StigmaIconButton(
                icon = painterResource(R.drawable.ic_unlock_btn),
                onClick = { onUnlock(deviceId) },
                modifier = Modifier.padding(start = 16.dp)
            )
        }
    }
}

/**
 * Read-only row for one fastening, with no click handling.
 */
@Composable
private fun ShipmentFasteningCard(
    fastening: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_fastening),
            contentDescription = null
        )

        Spacer(Modifier.width(8.dp))

        Text(
            text = fastening,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Placeholder line for an empty device or fastening list; the caller chooses the icon, lock or
 * fastening.
 */
@Composable
private fun NotInstalledComponent(
    icon: Painter,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = icon,
            contentDescription = null
        )

        Spacer(Modifier.width(8.dp))

        Text(
            text = stringResource(R.string.not_installed),
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Runs the full content with a UiState holding only the mock shipment, so no error, loader or
 * dialog is shown.
 */
@DeviceScreenPreviews
@Composable
private fun PreviewShipmentContent() {
    StigmaDriverTheme {
        ShipmentDetailContent(
            state = ShipmentDetailViewModel.UiState(
                shipment = MockDto.SHIPMENT
            ),
            onEvent = {},
            onLogout = {}
        )
    }
}

@DeviceScreenPreviews
@Composable
private fun PreviewShipmentHeader() {
    StigmaDriverTheme {
        ShipmentDetailHeader(onLogout = {})
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewShipmentInfo() {
    StigmaDriverTheme {
        ShipmentInfo(
            shipmentId = 4213,
            shipmentStatus = ShipmentStatus.DOCUMENTS_PREPARATION,
            driverName = "Горячий шоколад"
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewShipmentRoute() {
    StigmaDriverTheme {
        ShipmentRoute(route = MockDto.ROUTE)
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewShipmentTransportList() {
    StigmaDriverTheme {
        ShipmentTransportList(
            transportList = MockDto.TRANSPORT_LIST,
            onDeviceUnlock = {}
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewTransportCard() {
    StigmaDriverTheme {
        // Three devices and one fastening make this preview draw the filled branch of both lists.
        TransportCard(
            transport = TransportElement(
                vehicleName = "0144MB44",
                registrationNumber = "0144MB44",
                vehicleIcon = R.drawable.ic_container,
                deviceList = listOf("332", "456", "qw31gw"),
                fasteningList = listOf("433")
            ),
            onDeviceUnlock = {}
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreivewShipmentDeviceCard() {
    // Single device card preview; the unlock callback does nothing.
    StigmaDriverTheme {
        ShipmentDeviceCard(
            deviceId = "332",
            onUnlock = {}
        )
    }
}
