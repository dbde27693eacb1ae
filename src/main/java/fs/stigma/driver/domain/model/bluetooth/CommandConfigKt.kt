@file:JvmName("CommandConfigKt")

package fs.stigma.driver.domain.model.bluetooth

/**
 * Runs block on a fresh, empty CommandConfig and returns it.
 */
fun commandConfig(block: CommandConfig.() -> Unit): CommandConfig {
    return CommandConfig().apply(block)
}
