/*
 * Holds composable lambdas, each created once as an internal val, that render one piece of the
 * shipment-detail UI from hard-coded literal arguments with no-op callbacks. Each lambda builds
 * its own model objects every time it is invoked, so there is no state shared between them and
 * they can be called in any order. Several of them reuse the same transport and storage values, so
 * the pieces match when shown side by side.
 */
package fs.stigma.driver.ui.screens.shipmentDetail

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import fs.stigma.driver.R
import fs.stigma.driver.ui.model.shipment.Shipment
import fs.stigma.driver.ui.model.shipment.ShipmentStatus
import fs.stigma.driver.ui.model.shipment.StorageInfo
import fs.stigma.driver.ui.model.shipment.TransportElement

@Suppress("ktlint")
object `ComposableSingletons$ShipmentDetailScreenKt` {
    /**
     * The back handler is an empty lambda, so tapping back does nothing here.
     */
    internal val `lambda$2127473333`: @Composable () -> Unit = {
        ShipmentDetailHeader(onBack = {})
    }

    /**
     * Builds the full content from one ARCHIVED shipment with one transport element and two
     * storage points. The bare emptyList() is passed by position after named arguments, which
     * Kotlin accepts only because it sits in TransportElement's fifth parameter slot. The two
     * trailing empty lambdas also fill ShipmentDetailContent's next parameters by position.
     */
    internal val `lambda$732354263`: @Composable () -> Unit = {
        ShipmentDetailContent(
            uiState =
                ShipmentDetailViewModel.UiState(
                    shipment =
                        Shipment(
                            id = 1_269_729,
                            driver = "Петров Иван Сергеевич",
                            status = ShipmentStatus.ARCHIVED,
                            transport =
                                listOf(
                                    TransportElement(
                                        icon = R.drawable.ic_type_truck,
                                        number = "1269729",
                                        type = "MAN",
                                        devices =
                                            listOf(
                                                "JT_7000313324",
                                                "JT_7000317654",
                                                "JT_70003133200312918931",
                                            ),
                                        emptyList(),
                                    ),
                                ),
                            storage =
                                listOf(
                                    StorageInfo(
                                        imei = "11216407",
                                        address = "БЕНЯКОНИ-1",
                                        icon = R.drawable.ic_route_a,
                                    ),
                                    StorageInfo(
                                        imei = "0002935",
                                        address = "ЗО Бенякони",
                                        icon = R.drawable.ic_route_b,
                                    ),
                                ),
                        ),
                ),
            {},
            {},
        )
    }

    /**
     * The third device string here is shorter than the third one in the full content above, so the
     * card can differ from the matching entry there.
     */
    internal val `lambda$1133095409`: @Composable () -> Unit = {
        TransportCard(
            transport =
                TransportElement(
                    icon = R.drawable.ic_type_truck,
                    number = "1269729",
                    type = "MAN",
                    devices = listOf("JT_7000313324", "JT_7000317654", "JT_70003133200"),
                    emptyList(),
                ),
            onClick = {},
        )
    }

    /**
     * Renders a single device card for one device string, with a click handler that does nothing.
     */
    internal val `lambda$1326835432`: @Composable () -> Unit = {
        ShipmentDeviceCard("JT_70003133200", onClick = {})
    }

    /**
     * The list holds exactly one element, so it renders a single-item transport list.
     */
    internal val `lambda$_1841523195`: @Composable () -> Unit = {
        ShipmentTransportList(
            transport =
                listOf(
                    TransportElement(
                        icon = R.drawable.ic_type_truck,
                        number = "1269729",
                        type = "MAN",
                        devices = listOf("JT_7000313324", "JT_7000317654", "JT_70003133200"),
                        emptyList(),
                    ),
                ),
            onItemClick = {},
        )
    }

    /**
     * A null contentDescription makes accessibility services treat the logout icon as decorative
     * and skip it.
     */
    internal val `lambda$_273100937`: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_logout),
            contentDescription = null,
        )
    }

    /**
     * Uses the same two storage points as the full content, with route icons a and b in that
     * order.
     */
    internal val `lambda$_663126169`: @Composable () -> Unit = {
        ShipmentRoute(
            storage =
                listOf(
                    StorageInfo(
                        imei = "11216407",
                        address = "БЕНЯКОНИ-1",
                        icon = R.drawable.ic_route_a,
                    ),
                    StorageInfo(
                        imei = "0002935",
                        address = "ЗО Бенякони",
                        icon = R.drawable.ic_route_b,
                    ),
                ),
        )
    }

    /**
     * The underscores in 1_269_729 are only digit separators, so the id is 1269729, the same value
     * as the transport number string used above.
     */
    internal val `lambda$_743479338`: @Composable () -> Unit = {
        ShipmentInfo(
            shipmentId = 1_269_729,
            status = ShipmentStatus.ARCHIVED,
            driverName = "Петров Иван Сергеевич",
        )
    }
}
