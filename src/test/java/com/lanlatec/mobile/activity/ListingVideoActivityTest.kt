/*
 * Drives the video gallery under Robolectric against a stub server shared by the class. The
 * listing screen fills its rows from /api/video-gallery, and a row click records an intent for
 * YoutubeVideoActivity, which the test then builds itself. Each pager page holds a
 * WebViewYouTubePlayer. A YouTubePlayerBridge feeds that player the events an iframe would send,
 * and the shadow WebView records the javascript URL that the player loads in reply.
 * TestApp.startUp() has to run before the first activity is built, and the player helper only
 * works once the gallery is set up, because it needs the fragment's view.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.adapters.FragmentListPagerAdapter
import com.lanlatec.R
import com.lanlatec.TestApp
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ListingVideoActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    /**
     * This is a getter, so every read goes through the rule's current server.
     */
    private val server get() = stub.server

    /**
     * Searches depth-first, children in index order, and returns the first player found; a view
     * that is itself a player is returned at once. A leaf view that is not a player yields null.
     */
    private fun webPlayer(view: View): WebViewYouTubePlayer? {
        if (view is WebViewYouTubePlayer) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) webPlayer(view.getChildAt(i))?.let { return it }
        return null
    }

    /** The player's page as the YouTube iframe would drive it: ready, then the given states. */
    private fun player(pager: ViewPager, page: Int, vararg states: String): WebViewYouTubePlayer {
        // requireView() throws if the page's fragment has no view yet, and !! fails the test if
        // the page holds no player.
        val web = webPlayer((pager.adapter as FragmentListPagerAdapter).getItem(page).requireView())!!
        val bridge = YouTubePlayerBridge(web)
        // Ready goes first and then each state in the order given, so a call with no states only
        // makes the player ready.
        bridge.sendReady()
        states.forEach { bridge.sendStateChange(it) }
        // Runs the callbacks the bridge posted to the main looper, so the caller sees the player's
        // reaction.
        ShadowLooper.idleMainLooper()
        return web
    }

    @Test
    fun aGalleryRowOpensItsVideosThatPlayMuteShareAndMoveOnAtTheEnd() {
        TestApp.startUp()
        val list = Robolectric.buildActivity(ListingVideoActivity::class.java).setup().get()
        TestApp.settle()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(3, rows.adapter!!.itemCount)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Match highlights", first.findViewById<TextView>(R.id.tvHeading).text.toString())
        assertTrue(server.requests.contains("/api/video-gallery"))

        first.performClick()
        // Robolectric only records the started intent and does not launch it, so the gallery is
        // built from that intent on the next lines.
        val open = shadowOf(list).nextStartedActivity
        assertEquals(YoutubeVideoActivity::class.java.name, open.component!!.className)
        val gallery = Robolectric.buildActivity(YoutubeVideoActivity::class.java, open).setup().get()
        ShadowLooper.idleMainLooper()
        val pager = gallery.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(3, pager.adapter!!.count)

        // the first page loads its video, the next one only cues its own
        assertEquals("javascript:loadVideo('yt-first-inn', 0.0)", shadowOf(player(pager, 0)).lastLoadedUrl)
        // This call also sends ready to page 1, and that page answers with a cue rather than a
        // load.
        assertEquals("javascript:cueVideo('yt-second-inn', 0.0)", shadowOf(player(pager, 1)).lastLoadedUrl)

        val page = (pager.adapter as FragmentListPagerAdapter).getItem(0).requireView()
        page.findViewById<View>(R.id.voice_toggle).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("javascript:mute()", shadowOf(webPlayer(page)).lastLoadedUrl)
        page.findViewById<View>(R.id.share_button).performClick()
        // The share goes through a chooser, whose EXTRA_INTENT extra carries the real share intent
        // holding the text.
        val share = shadowOf(gallery).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://youtu.be/yt-first-inn", share.getStringExtra(Intent.EXTRA_TEXT))

        // at its end the video goes back to the start and the next page is shown
        player(pager, 0, "ENDED")
        assertEquals(1, pager.currentItem)
    }
}
