/*
 * Hosts the Compose UI and the PN01 NFC helper, and passes both the helper and the activity itself
 * to the navigation graph. The helper is created in onCreate before content is set, so it exists
 * when onResume enables foreground dispatch and when onPause disables it.
 */
package fs.stigma.driver.ui

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import fs.stigma.driver.ui.designSystem.theme.StigmaDriverTheme
import fs.stigma.driver.ui.navigation.NavGraph
import ru.taltatia.nfc.pn01.PN01

class MainActivity : ComponentActivity() {
    private lateinit var mPN01: PN01
    private lateinit var analytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intentUriData = intent.getStringExtra("route")
        analytics = Firebase.analytics
        mPN01 = PN01(this)
        setContent {

            Log.d("VERSION_NAME", "1.3.1")

            StigmaDriverTheme {
                val navController = rememberNavController()
                NavGraph(
                    navController,
                    mPN01,
                    this
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Enabled only while the activity is in the foreground. onPause turns it off again, so the
        // two calls stay paired.
        mPN01.enableForegroundDispatch()
    }

    override fun onPause() {
        super.onPause()
        mPN01.disableForegroundDispatch()
    }
}
