package player

import android.content.Context
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import listeners.VideoControls

/**
 * The one ExoPlayer of the video reels. Each setup releases the player of the page before, builds
 * a player for the PlayerConfig's view, prepares its URL and starts playing; the attached
 * VideoControls hear when it buffers, starts playing and ends.
 */
class PlayerManager private constructor(private val context: Context) {

    var player: SimpleExoPlayer? = null
        private set

    private var playerView: StyledPlayerView? = null
    private var controls: VideoControls? = null

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            when (state) {
                Player.STATE_BUFFERING -> controls?.showVideoProgress()
                Player.STATE_ENDED -> controls?.moveToNext()
                else -> {}
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) controls?.onVideoStarted()
        }
    }

    fun setup(config: PlayerConfig) {
        playerView?.player = null
        player?.release()

        val exoPlayer = SimpleExoPlayer.Builder(context).build()
        exoPlayer.addListener(playerListener)
        config.playerView.player = exoPlayer
        if (!config.url.isNullOrEmpty()) {
            exoPlayer.setMediaItem(MediaItem.fromUri(config.url))
            exoPlayer.prepare()
        }
        exoPlayer.playWhenReady = true

        player = exoPlayer
        playerView = config.playerView
    }

    fun attachListener(controls: VideoControls) {
        this.controls = controls
    }

    companion object {
        @Volatile
        private var instance: PlayerManager? = null

        fun getInstance(context: Context): PlayerManager =
            instance ?: synchronized(this) {
                instance ?: PlayerManager(context.applicationContext).also { instance = it }
            }
    }
}
