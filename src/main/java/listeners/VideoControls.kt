package listeners

/**
 * The video reels screen as the player sees it (see player.PlayerManager).
 */
interface VideoControls {
    /** The current video ended: go on to the next one. */
    fun moveToNext()

    /** The player is buffering. */
    fun showVideoProgress()

    /** The player started (or resumed) playing. */
    fun onVideoStarted()
}
