/*
 * Entry point of the log builder chain: start, setType, setters, then build.
 */
package fs.stigma.driver.data.utils.logger

object SystemLogBuilder {
    fun start() = SystemLogBuilderStarter()
}
