package app.settings

/**
 * The app's feature switches, set at start.
 */
object Settings {
    const val ANALYTICS = "analytics"

    private val values = HashMap<String, Boolean>()

    fun set(key: String, value: Boolean) {
        values[key] = value
    }
}
