/*
 * Declares the server settings: the chosen URL, its host and the effective base URL.
 */
package fs.stigma.driver.data.utils.settings

interface SettingsService {
    var url: String?
    var host: String
    val baseUrl: String
}
