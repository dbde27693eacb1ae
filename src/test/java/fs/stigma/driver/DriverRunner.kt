package fs.stigma.driver

import org.robolectric.RobolectricTestRunner
import java.security.Security

/** Robolectric, with the stand-in for the phone's key store registered before the App starts. */
class DriverRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(StandInKeyStore())
    }
}
