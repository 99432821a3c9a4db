package listener

/**
 * Told by the search reader when a page load ends: whether a load is still busy, and whether the
 * page the reader was on is to be restored (the load failed).
 */
fun interface PageListener {
    fun setState(isBusy: Boolean, restorePage: Boolean)
}
