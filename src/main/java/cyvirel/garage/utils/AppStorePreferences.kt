package cyvirel.garage.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's key-value store. It uses the same preferences file that RuntimeLocaleChanger and
 * MyFirebaseMessagingService read directly, so language_code and ACCESS_TOKEN written here are seen
 * there.
 */
class AppStorePreferences {

    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * A key that was never written gives "".
     */
    fun getString(context: Context, key: String): String? {
        return preferences(context).getString(key, "")
    }

    fun putString(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    fun getBoolean(context: Context, key: String): Boolean {
        return preferences(context).getBoolean(key, false)
    }

    fun putBoolean(context: Context, key: String, value: Boolean) {
        preferences(context).edit().putBoolean(key, value).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "GoMec-GarageAndroid"
    }
}
