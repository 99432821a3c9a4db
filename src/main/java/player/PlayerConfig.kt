package player

import com.google.android.exoplayer2.ui.StyledPlayerView

/**
 * What PlayerManager.setup plays: the page's player view and the video's URL (null or empty: no
 * video).
 */
class PlayerConfig(
    val playerView: StyledPlayerView,
    val url: String?
)
