/*
 * Holds parameters for a device command in a mutable map keyed by ConfigParam, filled through the
 * commandConfig builder.
 */
package fs.stigma.driver.domain.model.bluetooth

class CommandConfig {
    private val params = mutableMapOf<ConfigParam, Any?>()

    fun set(param: ConfigParam, value: Any?) {
        params[param] = value
    }

    fun get(param: ConfigParam): Any? = params[param]

    /**
     * Returns the backing map itself, so later set calls show through it.
     */
    fun getAll(): Map<ConfigParam, Any?> = params

    /**
     * For example, getOrThrow(ConfigParam.MAC, CommandConfig::getString) throws "MAC is null" when
     * the key is missing or holds a non-String.
     */
    fun <T> getOrThrow(param: ConfigParam, getter: (CommandConfig.(ConfigParam) -> T?)): T {
        return getter(param) ?: throw NullPointerException("${param.name} is null")
    }

    fun getInt(param: ConfigParam): Int? = params[param] as? Int
    fun getString(param: ConfigParam): String? = params[param] as? String
    fun getBoolean(param: ConfigParam): Boolean? = params[param] as? Boolean
    /**
     * A stored Int reads back as null here, because as? Long does not widen.
     */
    fun getLong(param: ConfigParam): Long? = params[param] as? Long
}

fun commandConfig(block: CommandConfig.() -> Unit): CommandConfig {
    return CommandConfig().apply(block)
}
