/*
 * Keeps typed settings, a user id and a token in EncryptedSharedPreferences. Keys are encrypted
 * with AES256-SIV and values with AES256-GCM, under a master key from MasterKeys. Every getter
 * returns a fixed default when the key is missing. Every put uses apply, which updates memory at
 * once and writes to disk in the background. The declaration order matters, because masterKeyAlias
 * must be set before prefs is created.
 */
package fs.stigma.driver.data.utils.preference

import android.content.Context
import android.content.SharedPreferences

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

/**
 * Имплементация [PreferenceManager]
 */
internal class PreferenceManagerImpl(context: Context) : PreferenceManager {

    /**
     * Returns the alias of an AES-256-GCM master key and creates that key in the Android Keystore
     * on first use.
     */
    private val masterKeyAlias =
        MasterKeys.getOrCreate(
            MasterKeys.AES256_GCM_SPEC
        )

    /**
     * Opens the file PREFS_NAME, or creates it if it does not exist, using the master key above.
     */
    private val prefs: SharedPreferences = EncryptedSharedPreferences.create(
        PREFS_NAME,
        masterKeyAlias,
        context,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    override fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, DEFAULT_BOOLEAN_VALUE)
    }

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun getString(key: String): String {
        // The platform getString result may be null, and the elvis turns it into "". A missing key
        // therefore always reads as an empty string.
        return prefs.getString(key, DEFAULT_STRING_VALUE) ?: DEFAULT_STRING_VALUE
    }

    override fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    override fun getInt(key: String): Int {
        return prefs.getInt(key, DEFAULT_INT_VALUE)
    }

    override fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun getLong(key: String): Long {
        // A missing long reads as -1, while a missing int reads as 0. In both cases a stored
        // default cannot be told apart from an absent key.
        return prefs.getLong(key, DEFAULT_LONG_VALUE)
    }

    override fun putUserId(id: String) {
        // The user id uses a fixed key, so putString("user id key", ...) would overwrite this same
        // entry.
        prefs.edit().putString(USER_ID_KEY, id).apply()
    }

    override fun getUserId(): String {
        return prefs.getString(USER_ID_KEY, "") ?: ""
    }

    override fun putToken(token: String) {
        // The token is stored under KEY. As with the user id, a generic putString with the same
        // key name writes to the same entry.
        prefs.edit().putString(KEY, token).apply()
    }

    override fun getToken(): String {
        return prefs.getString(KEY, "") ?: ""
    }

    companion object {
        private const val KEY = "driver key"
        private const val DEFAULT_STRING_VALUE = ""
        private const val DEFAULT_INT_VALUE = 0
        private const val DEFAULT_LONG_VALUE = -1L
        private const val DEFAULT_BOOLEAN_VALUE = false
        private const val USER_ID_KEY = "user id key"

        private const val PREFS_NAME = "stigma driver prefs name"
    }

}
