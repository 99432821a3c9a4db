package app.epaper

import ac.a_2
import android.view.View
import app.ui.ViewIds
import cc.g_2
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import zb.e_2

/**
 * When the player is ready, attaches PlaybackControls over the given view and passes the fragment
 * lifecycle and video id with a start of 0.
 */
class LifecycleYoutubeListener(
    private val view: View,
    private val fragment: YoutubeVideoFragment) : a_2() {
    override fun f(youTubePlayer: e_2) {
        val controls = PlaybackControls(view, youTubePlayer)
        youTubePlayer.i(controls)
        fragment.requireView().findViewById<YouTubePlayerView>(ViewIds.youtube_player_view).g(controls)
        g_2.a(youTubePlayer, fragment.lifecycle, fragment.model.videoId, 0f)
    }
}
