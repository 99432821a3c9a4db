/*
 * Wraps Context.getSharedPreferences so that callers write and read strings, booleans and ints by
 * key, naming the file on each call. Every setter builds an editor and ends in apply(). The
 * getters fill in a default when a key is unset: "" for most strings, false or a given default for
 * booleans, and 0 for ints. Most other functions are aliases of setPrefString or getPrefString,
 * though getPref, savePrefInt and getPrefInt take the file name before the key. formatDate
 * rewrites date strings from one SimpleDateFormat pattern to another.
 */
package app.ads

import android.content.Context
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Reads and writes SharedPreferences; each call names its file (AppConstants.prefFileName).
 */
object PrefUtils {

    /**
     * MODE_PRIVATE keeps the file to this app; a file that does not exist yet reads as empty and
     * is created by the first write.
     */
    private fun prefs(context: Context, prefName: String) =
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE)

    fun setPrefString(context: Context, key: String, value: String?, prefName: String) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // read right after sees the new value; a null value removes the key.
        prefs(context, prefName).edit().putString(key, value).apply()
    }

    /**
     * putString down to storeInPrefs are each setPrefString with the same arguments in the same
     * order.
     */
    fun putString(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun setPrefBaseUrls(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun putPrefString(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun putResolvedBaseUrl(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun putThumbBaseUrl(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun savePrefString(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun saveValue(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun setPrefValue(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    fun storeInPrefs(context: Context, key: String, value: String?, prefName: String) =
        setPrefString(context, key, value, prefName)

    /**
     * A null context and an unset key both give "", so callers cannot tell them apart from a
     * stored empty string.
     */
    fun getPrefString(context: Context?, key: String, prefName: String): String =
        context?.let { prefs(it, prefName).getString(key, "") } ?: ""

    fun getPrefStringBaseURL(context: Context, key: String, prefName: String): String =
        getPrefString(context, key, prefName)

    fun getPrefStringValue(context: Context, key: String, prefName: String): String =
        getPrefString(context, key, prefName)

    /** Reads a key of the file prefName, or "--" (AppConstants.PrefKeys.defaultValue) when it is unset. */
    fun getStoredString(context: Context, key: String, prefName: String): String =
        prefs(context, prefName).getString(key, AppConstants.PrefKeys.defaultValue)
            ?: AppConstants.PrefKeys.defaultValue

    fun getPrefValue(context: Context, key: String, prefName: String): String =
        getPrefString(context, key, prefName)

    /** Reads a key of the file prefName, with the file first. */
    fun getPref(context: Context, prefName: String, key: String): String =
        getPrefString(context, key, prefName)

    /** Reads a key of the app's preferences file, or defaultValue when it is unset. */
    fun getString(context: Context, key: String, defaultValue: String): String =
        prefs(context, AppConstants.prefFileName).getString(key, defaultValue) ?: defaultValue

    /**
     * Unlike getPrefString, this and getString take no file name and use
     * AppConstants.prefFileName.
     */
    fun getPrefStringWithDefault(context: Context, key: String, defaultValue: String): String =
        getString(context, key, defaultValue)

    fun setPrefBoolean(context: Context, key: String, value: Boolean, prefName: String) {
        prefs(context, prefName).edit().putBoolean(key, value).apply()
    }

    fun putBoolean(context: Context, key: String, value: Boolean, prefName: String) =
        setPrefBoolean(context, key, value, prefName)

    fun putPrefBoolean(context: Context, key: String, value: Boolean, prefName: String) =
        setPrefBoolean(context, key, value, prefName)

    /**
     * A key stored as another type makes getBoolean throw ClassCastException.
     */
    fun getPrefBoolean(context: Context, key: String, defaultValue: Boolean, prefName: String): Boolean =
        prefs(context, prefName).getBoolean(key, defaultValue)

    fun getBoolean(context: Context, key: String, prefName: String): Boolean =
        getPrefBoolean(context, key, false, prefName)

    fun setPrefInt(context: Context, key: String, value: Int, prefName: String) {
        prefs(context, prefName).edit().putInt(key, value).apply()
    }

    /** Writes an int, with the file first. */
    fun savePrefInt(context: Context, prefName: String, value: Int, key: String) =
        setPrefInt(context, key, value, prefName)

    /** Reads an int (0 when unset), with the file first. */
    fun getPrefInt(context: Context, prefName: String, key: String): Int =
        prefs(context, prefName).getInt(key, 0)

    /**
     * Rewrites a date from inputFormat to outputFormat, e.g. "2024-03-05" from "yyyy-MM-dd" to
     * "dd-MM-yyyy" gives "05-03-2024". A null date gives ""; a date that does not match
     * inputFormat is returned unchanged.
     */
    fun formatDate(date: String?, inputFormat: String, outputFormat: String): String {
        if (date == null) return ""
        return try {
            // New formatters are built on each call, so no formatter is shared between threads,
            // and Locale.ENGLISH fixes month and day names. The parser is lenient and need not use
            // the whole string: "2024-13-05" with "yyyy-MM-dd" rolls over to 2025-01-05, and
            // "2024-03-05T10:00" parses as 2024-03-05 with the tail ignored.
            val parsed = SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date) ?: return date
            SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed)
        } catch (e: ParseException) {
            date
        }
    }

    /**
     * reformatDate, convertDateFormat and setDateFormat all give formatDate's result.
     */
    fun reformatDate(date: String?, inputFormat: String, outputFormat: String): String =
        formatDate(date, inputFormat, outputFormat)

    fun convertDateFormat(date: String?, inputFormat: String, outputFormat: String): String =
        formatDate(date, inputFormat, outputFormat)

    fun setDateFormat(date: String?, inputFormat: String, outputFormat: String): String =
        formatDate(date, inputFormat, outputFormat)
}

/** PrefUtils.getPrefString, for callers that import it on its own. */
fun getPrefString(context: Context?, key: String, prefName: String): String =
    PrefUtils.getPrefString(context, key, prefName)

/** PrefUtils.setPrefString, for callers that import it on its own. */
fun setPrefString(context: Context, key: String, value: String?, prefName: String) =
    PrefUtils.setPrefString(context, key, value, prefName)
