package app.epaper

import android.view.View
import com.lanlatec.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener

/**
 * Play and pause controls laid over a YouTube player: the controls view's play button (id
 * exo_play) plays, its pause button (id exo_pause) pauses, and only the one that applies to the
 * player's state is shown. Either button may be absent.
 */
class PlaybackControls(
    private val view: View,
    private val youTubePlayer: YouTubePlayer
) : AbstractYouTubePlayerListener(), YouTubePlayerFullScreenListener {

    private val playButton: View? = view.findViewById(R.id.exo_play)
    private val pauseButton: View? = view.findViewById(R.id.exo_pause)

    init {
        playButton?.setOnClickListener { youTubePlayer.play() }
        pauseButton?.setOnClickListener { youTubePlayer.pause() }
        showPlaying(false)
    }

    private fun showPlaying(playing: Boolean) {
        playButton?.visibility = if (playing) View.GONE else View.VISIBLE
        pauseButton?.visibility = if (playing) View.VISIBLE else View.GONE
    }

    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
        showPlaying(state == PlayerConstants.PlayerState.PLAYING || state == PlayerConstants.PlayerState.BUFFERING)
    }

    // The player view resizes itself; the controls stay shown in both modes.
    override fun onYouTubePlayerEnterFullScreen() {
        view.visibility = View.VISIBLE
    }

    override fun onYouTubePlayerExitFullScreen() {
        view.visibility = View.VISIBLE
    }
}
