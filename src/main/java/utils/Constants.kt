package utils

import app.ads.AppConstants
import app.model.AdHomeItem

/**
 * The names the e-paper crop screen uses for AppConstants' values; each reads the same value.
 */
object Constants {
    const val PREF_FILE_NAME = AppConstants.prefFileName

    /** The analytics app-instance id. */
    fun prefKey(): String = AppConstants.PrefKeys.tokenKey

    /** The saved app data (AppConstants.PrefKeys.homeAdItem). */
    fun adHomeItem(): AdHomeItem? = AppConstants.PrefKeys.homeAdItem

    /** The crop screen's state once an image is shown; "init" before. */
    fun loadedState(): String = "loaded"

    val AnalyticsKeys = AppConstants.AnalyticsKeys
    val CategoryState = AppConstants.CategoryState
    val ExtraKeys = AppConstants.ExtraKeys
}
