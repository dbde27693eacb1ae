/*
 * Keeps the chosen server URL and its matching host in preferences, and gives the URL the app
 * should call. Assigning url runs the setter. For a non-empty value it stores the host through
 * saveHost and then the URL through saveUrl. For null or empty it writes the default to both.
 * baseUrl falls back to the default whenever url is null or empty.
 */
package fs.stigma.driver.data.utils.settings

import android.content.Context
import fs.stigma.driver.data.utils.preference.PreferenceManager

class SettingsServiceImpl(
    val context: Context,
    preferenceManager: PreferenceManager
) :
    SettingsService {

    /**
     * The initializers set the backing fields directly, so building the object reads preferences
     * but never runs the setter or writes anything.
     */
    override var host: String = preferenceManager.getString(HOST_KEY)
    override var url: String? = preferenceManager.getString(KEY_URL)
        set(value) {
            if (!value.isNullOrEmpty()) {
                field = value
                saveHost(value)
                saveUrl(value)
            } else {
                // After a reset the field is null while preferences hold the default, so the next
                // instance reads the default back as url.
                field = null
                saveHost(BASE_URL)
                saveUrl(BASE_URL)
            }
        }

    private val saveUrl: (String) -> Unit = { value ->
        preferenceManager.putString(KEY_URL, value)
    }

    // Stores the host that belongs to the given base URL, falling back to production.
    private val saveHost: (String) -> Unit = { urlPath ->
        if (urlPath == UrlProvider.DEV.url) {
            preferenceManager.putString(HOST_KEY, UrlProvider.DEV.host)
            host = preferenceManager.getString(HOST_KEY)
        } else if (urlPath == UrlProvider.PREPROD.url) {
            preferenceManager.putString(HOST_KEY, UrlProvider.PREPROD.host)
            host = preferenceManager.getString(HOST_KEY)
        } else if (urlPath == UrlProvider.PROD.url) {
            preferenceManager.putString(HOST_KEY, UrlProvider.PROD.host)
            host = preferenceManager.getString(HOST_KEY)
        } else {
            // Matching uses exact string equality, so any other URL, even the production one with
            // a trailing slash added, gets the production host.
            preferenceManager.putString(HOST_KEY, BASE_HOST)
            host = preferenceManager.getString(HOST_KEY)
        }
    }


    /**
     * Here BASE_URL reads the system property on every access, so a later change to that property
     * takes effect without rebuilding this object.
     */
    override val baseUrl: String
        get() = if (this.url.isNullOrEmpty()) BASE_URL else this.url.orEmpty()


    companion object {
        // The system property stigma.url is a setting that points the app at another server (the
        // stand-in server when run under Robolectric).
        private val BASE_URL: String get() = System.getProperty("stigma.url") ?: UrlProvider.PROD.url
        private val BASE_HOST: String = UrlProvider.PROD.host
        private const val KEY_URL: String = "URL"
        private const val HOST_KEY: String = "HOST"
    }

}
