/*
 * Key-value settings store with separate slots for the user ID and the token. Every getter returns
 * a non-null value, so each implementation has to pick a default for a missing key.
 */
package fs.stigma.driver.data.utils.preference

/**
 * Хранилище настроек приложения: значения по ключу, ID пользователя и токен
 */
interface PreferenceManager {

    fun putBoolean(key: String, value: Boolean)

    fun getBoolean(key: String): Boolean

    fun putString(key: String, value: String)

    fun getString(key: String): String

    fun putInt(key: String, value: Int)

    fun getInt(key: String): Int

    fun putLong(key: String, value: Long)

    fun getLong(key: String): Long

    fun putUserId(id: String)

    fun getUserId(): String

    fun putToken(token: String)

    /**
     * NetworkServiceProvider sends this value as the Authorization header, and it skips the header
     * when the value is empty.
     */
    fun getToken(): String
}
