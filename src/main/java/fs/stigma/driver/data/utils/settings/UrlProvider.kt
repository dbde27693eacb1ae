/*
 * Lists the known server environments, pairing each base URL with its bare host name.
 */
package fs.stigma.driver.data.utils.settings

enum class UrlProvider(val url: String, val host: String) {
    DEV("https://api-dev2.backend.example", "api-dev2.backend.example"),
    PREPROD("https://api-preprod.backend.example", "api-preprod.backend.example"),
    PROD("https://api.backend.example", "api.backend.example")
}
