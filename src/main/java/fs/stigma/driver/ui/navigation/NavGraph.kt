/*
 * Builds the app's navigation host, which opens on Start and maps each screen's callbacks to route
 * changes along the path Start → Wakeup → Login → ShipmentDetail, with UserGuide reached from
 * Wakeup. The same PN01 and activity passed in here are handed to the Wakeup and ShipmentDetail
 * screens.
 */
package fs.stigma.driver.ui.navigation

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import fs.stigma.driver.ui.screens.login.LoginScreen
import fs.stigma.driver.ui.screens.shipmentDetail.ShipmentDetailScreen
import fs.stigma.driver.ui.screens.start.StartScreen
import fs.stigma.driver.ui.screens.userGuide.UserGuideScreen
import fs.stigma.driver.ui.screens.wakeup.WakeupScreen
import ru.taltatia.nfc.pn01.PN01

@Composable
fun NavGraph(
    navController: NavHostController,
    pn01: PN01,
    activity: ComponentActivity
) {
    NavHost(navController, startDestination = Screens.Start.route) {
        composable(Screens.Start.route) {
            StartScreen(
                navigateToWakeup = {
                    navController.navigate(Screens.Wakeup.route) {
                        // With inclusive false, popUpTo clears entries above Start but keeps Start
                        // itself, so the stack becomes Start, Wakeup and back returns to Start.
                        popUpTo(Screens.Start.route) { inclusive = false }
                    }
                },
                navigateToShipmentDetail = {
                    navController.navigate(Screens.ShipmentDetail.route) {
                        popUpTo(Screens.Start.route) { inclusive = false }
                    }
                }
            )
        }
        composable(Screens.Wakeup.route) {
            WakeupScreen(
                pn01,
                activity,
                navigateToLogin = {
                    navController.navigate(Screens.Login.route) {
                        // The Wakeup entry stays beneath Login, so a stack of Start, Wakeup
                        // becomes Start, Wakeup, Login.
                        popUpTo(Screens.Wakeup.route) { inclusive = false }
                    }
                },
                navigateToUserGuide = {
                    navController.navigate(Screens.UserGuide.route) {
                        popUpTo(Screens.Wakeup.route) { inclusive = false }
                    }
                }
            )
        }
        composable(Screens.UserGuide.route) {
            // Pops back to the Wakeup entry beneath it.
            UserGuideScreen(onBack = {
                navController.popBackStack()
            })
        }
        composable(Screens.Login.route) {
            LoginScreen(
                navigateToShipmentDetails = {
                    navController.navigate(Screens.ShipmentDetail.route) {
                        // From Start, Wakeup, Login this gives Start, Wakeup, Login,
                        // ShipmentDetail, so back leaves the detail screen for Login.
                        popUpTo(Screens.Login.route) { inclusive = false }
                    }
                }
            )
        }
        composable(Screens.ShipmentDetail.route) {
            ShipmentDetailScreen(
                activity,
                onLogout = {
                    navController.navigate(Screens.Login.route) {
                        // This removes ShipmentDetail and then pushes a new Login, since no
                        // single-top option is set: Start, Wakeup, Login, ShipmentDetail becomes
                        // Start, Wakeup, Login, Login.
                        popUpTo(Screens.Login.route) { inclusive = false }
                    }
                },
                pn01
            )
        }
    }
}
