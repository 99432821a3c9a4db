package app.ads

/**
 * The older names of AppConstants' values; each reads the same value.
 */
object Constants {
    const val BASE_ACTIVITY = AppConstants.prefFileName
    const val baseUrlKey = AppConstants.PrefKeys.baseUrlKey

    object comscoreIds {
        const val publisherId = "0"
    }
}
