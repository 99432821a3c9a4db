package app.ads

import android.content.Context

/**
 * Reads and writes SharedPreferences; each call names its file (AppConstants.prefFileName).
 */
object PrefUtils {

    private fun prefs(context: Context, prefName: String) =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun setPrefString(context: Context, key: String, value: String?, prefName: String) {
        prefs(context, prefName).edit().putString(key, value).apply()
    }

    fun putString(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun setPrefBaseUrls(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun getPrefString(context: Context?, key: String, prefName: String): String =
        context?.let { prefs(it, prefName).getString(key, "") } ?: ""

    fun getPrefStringBaseURL(context: Context, key: String, prefName: String): String =
        getPrefString(context, key, prefName)

    /** Reads a key of the app's preferences file, or defaultValue when it is unset. */
    fun getString(context: Context, key: String, defaultValue: String): String? =
        prefs(context, AppConstants.prefFileName).getString(key, defaultValue)

    fun setPrefBoolean(context: Context, key: String, value: Boolean, prefName: String) {
        prefs(context, prefName).edit().putBoolean(key, value).apply()
    }

    fun putBoolean(context: Context, key: String, value: Boolean, prefName: String) =
        setPrefBoolean(context, key, value, prefName)

    fun getPrefBoolean(context: Context, key: String, defaultValue: Boolean, prefName: String): Boolean =
        prefs(context, prefName).getBoolean(key, defaultValue)

    fun getBoolean(context: Context, key: String, prefName: String): Boolean =
        getPrefBoolean(context, key, false, prefName)
}
