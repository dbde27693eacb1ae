/*
 * Lists the app's navigation destinations as singleton objects, each holding its fixed route
 * string.
 */
package fs.stigma.driver.ui.navigation

sealed class Screens(val route: String) {
    data object Start : Screens("start_screen")
    data object Login : Screens("login_screen")
    data object Wakeup : Screens("wakeup_screen")
    data object ShipmentDetail : Screens("shipment_detail_screen")
    data object UserGuide : Screens("user_guide")
}
