/*
 * Names app kinds; Gson reads and writes them by constant name.
 */
package fs.stigma.driver.data.model.version

enum class AppType {
    STIGMA_MONITORING,
    STIGMA_RAILWAY,
    STIGMA_DRIVER
}
