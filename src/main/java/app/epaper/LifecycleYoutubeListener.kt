package app.epaper

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import android.view.View
import app.ui.ViewIds
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

/**
 * When the player is ready, attaches PlaybackControls over the given view and, when the fragment
 * autoloads, passes the fragment lifecycle and video id with a start of 0.
 */
class LifecycleYoutubeListener(
    private val view: View,
    private val fragment: YoutubeVideoFragment) : AbstractYouTubePlayerListener() {
    override fun onReady(youTubePlayer: YouTubePlayer) {
        val controls = PlaybackControls(view, youTubePlayer)
        youTubePlayer.addListener(controls)
        fragment.requireView().findViewById<YouTubePlayerView>(ViewIds.youtube_player_view).addFullScreenListener(controls)
        // A page built without autoload stays cued, as the fragment's own ready callback left it.
        if (fragment.autoLoad) youTubePlayer.loadOrCueVideo(fragment.lifecycle, fragment.model.getVideoId(), 0f)
    }
}
