package app.player

/**
 * Utility object for formatting time values.
 */
object TimeFormatter {
    /**
     * Formats time in seconds as minutes:seconds, with seconds padded to two digits.
     */
    @JvmStatic
    fun formatSeconds(timeInSeconds: Float): String {
        // Both parts are truncated toward zero. For example, 125.7 gives 2 and 5, shown as "2:05".
        val min = (timeInSeconds / 60).toInt()
        val sec = (timeInSeconds % 60).toInt()
        return String.format("%d:%02d", min, sec)
    }
}
