/*
 * Shows one YouTube video from a GalleryVideo, with mute and share buttons. newInstance packs the
 * model and the autoload flag into the arguments, and onViewCreated then calls setupPlayer, which
 * reads them back into model and autoLoad. setupPlayer wires the buttons and adds two ready
 * listeners: its own loads or cues the video and stores the player, and LifecycleYoutubeListener
 * adds PlaybackControls over the inflated custom UI. Until the player is ready, player is null, so
 * visibility changes reach no player.
 */
package app.epaper

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.ads.AppConstants
import app.model.VideoData.VideoList.VideoGallery.GalleryVideo
import app.ui.ViewIds
import com.lanlatec.R
import com.lanlatec.mobile.activity.YoutubeVideoActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.wang.avi.AVLoadingIndicatorView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer

class YoutubeVideoFragment : Fragment() {
    private val tag = YoutubeVideoFragment::class.java.simpleName

    lateinit var rootview: View
    lateinit var model: GalleryVideo

    /**
     * Null until the first onReady; every use goes through a null check or a safe call.
     */
    private var player: YouTubePlayer? = null
    /**
     * Starts false, so the first tap on the voice toggle mutes.
     */
    private var isMuted = false
    /**
     * Reads true until setupPlayer copies the argument in. LifecycleYoutubeListener reads it after
     * the player is ready, by which time it holds the argument.
     */
    var autoLoad = true
        private set

    companion object Factory {
        /**
         * The keys "pos" and "autoload" must match the ones setupPlayer reads. Build the fragment
         * only this way, because setupPlayer force-unwraps both the arguments and the parcelable.
         */
        fun newInstance(model: GalleryVideo, autoLoadFlag: Boolean): YoutubeVideoFragment {
            return YoutubeVideoFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("pos", model)
                    putBoolean("autoload", autoLoadFlag)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootview = inflater.inflate(R.layout.fragment_youtube_video, container, false)
        return rootview
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupPlayer() {
        // Throws if the fragment has no arguments or no "pos" entry. A missing "autoload" entry
        // makes getBoolean return false, so the video is only cued.
        model = arguments!!.getParcelable<GalleryVideo>("pos")!!
        autoLoad = arguments!!.getBoolean("autoload")
        val playerView = requireView().findViewById<YouTubePlayerView>(ViewIds.youtube_player_view)
        // Adds the player view as an observer of this fragment's lifecycle events.
        lifecycle.addObserver(playerView)
        requireView().findViewById<ImageView>(ViewIds.voice_toggle).setOnClickListener {
            toggleMute(it)
        }
        requireView().findViewById<ImageView>(ViewIds.share_button).setOnClickListener {
            onShareClick(it)
        }
        // Hides the loading indicator once ready, and picks loadVideo when autoLoad is true or
        // cueVideo otherwise, both starting at 0 seconds.
        playerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                requireView().findViewById<AVLoadingIndicatorView>(ViewIds.video_loadingProgress).visibility = View.GONE
                if (autoLoad) {
                    youTubePlayer.loadVideo(model.getVideoId(), 0f)
                } else {
                    youTubePlayer.cueVideo(model.getVideoId(), 0f)
                }
                // Stored only after loadVideo or cueVideo has been called. Until then, toggleMute
                // changes just the icon and isMuted.
                this@YoutubeVideoFragment.player = youTubePlayer
            }

            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
                super.onStateChange(youTubePlayer, state)
                Log.d("state", "=== $state")
                when (state) {
                    PlayerState.PLAYING -> {
                        requireView().findViewById<AVLoadingIndicatorView>(ViewIds.video_loadingProgress).visibility = View.GONE
                    }
                    // On end, calls seekTo(0f) and then pause, and notifies the host only when it is
                    // a YoutubeVideoActivity.
                    PlayerState.ENDED -> {
                        youTubePlayer.seekTo(0f)
                        youTubePlayer.pause()
                        (activity as? YoutubeVideoActivity)?.onVideoEnded()
                    }
                    else -> {}
                }
            }

        })

        // The view this returns is what LifecycleYoutubeListener builds PlaybackControls over.
        // When autoLoad is true, that listener also calls loadOrCueVideo on ready.
        val controller = playerView.inflateCustomPlayerUi(R.layout.exo_playback_control_view)

        playerView.addYouTubePlayerListener(LifecycleYoutubeListener(controller, this))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here and not in onCreateView, because setupPlayer calls requireView() and only gets
        // a view once onCreateView has returned one.
        setupPlayer()
    }

    // Pauses playback when the page is no longer visible to the user, plays otherwise.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // With a player, a hidden page pauses and returns and a visible page calls play. With a
        // null player, nothing happens either way.
        if (!isVisibleToUser && player != null) {
            player!!.pause()
            return
        }
        player?.play()
    }

    private fun toggleMute(view: View) {
        // Sets the icon, sends the player command and flips isMuted together, so the icon keeps
        // showing the last command sent.
        if (isMuted) {
            requireView().findViewById<ImageView>(ViewIds.voice_toggle).setImageResource(R.drawable.voice_on)
            player?.unMute()
            isMuted = false
        } else {
            requireView().findViewById<ImageView>(ViewIds.voice_toggle).setImageResource(R.drawable.voice_off)
            player?.mute()
            isMuted = true
        }
    }

    private fun onShareClick(view: View) {
        // Shares the short youtu.be form of the link, with the model's video id appended.
        shareLink("https://youtu.be/" + model.getVideoId())
    }

    private fun shareLink(link: String) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = resources.getString(R.string.text_plain)
        shareIntent.putExtra(Intent.EXTRA_TEXT, link)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.checkout_this))
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser shows the share_news_via string as its title over the apps that accept the
        // ACTION_SEND intent.
        startActivity(
            Intent.createChooser(
                shareIntent,
                getString(R.string.share_news_via)
            )
        )
        val logMap = HashMap<String, String>()
        logMap[AppConstants.CategoryState.SHARE_URL.key] = link
        Log.e("shareA", link)
    }

}
