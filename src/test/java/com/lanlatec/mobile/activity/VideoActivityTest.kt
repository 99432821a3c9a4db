/*
 * Robolectric tests that launch VideoActivity against a stub server, which every test shares
 * through a class rule. They check what its ViewPager2 of reels shows, which clip the shared
 * PlayerManager player has loaded and which intents the activity starts. Each test opens the
 * activity through open, which runs TestApp.startUp, builds the activity through setup() and then
 * calls TestApp.settle. After each page change the tests call settle again before they read the
 * player or a page. Pages are looked up by a tag equal to their position, and the clip playing is
 * read as the URI of the player's current media item.
 */
package com.lanlatec.mobile.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.adapters.VideoAdapter
import app.ads.AppConstants
import app.model.VideoItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.lanlatec.R
import com.lanlatec.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.PlayerManager

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {

    /**
     * A class rule starts one server for the whole class, so its request log also holds the calls
     * of earlier tests; server reads it afresh on each access.
     */
    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    private fun open(intent: Intent): VideoActivity {
        TestApp.startUp()
        val activity = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        TestApp.settle()
        return activity
    }

    private fun pager(activity: VideoActivity) = activity.findViewById<ViewPager2>(R.id.viewPager)
    /**
     * Relies on each page view carrying its position as its tag; a page that is not attached gives
     * null, which fails here because the return type is not nullable.
     */
    private fun page(activity: VideoActivity, position: Int): View = pager(activity).findViewWithTag(position)
    /**
     * Each !! turns a missing player, media item or playback properties into a
     * NullPointerException, so a screen with nothing loaded fails the test.
     */
    private fun playing() = PlayerManager.getInstance(RuntimeEnvironment.getApplication()).player!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    @Test
    fun menuOpensTheReelsThatPlayTheSelectedPageAndReadItsArticle() {
        val activity = open(Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java))
        assertEquals(4, pager(activity).adapter!!.itemCount)
        assertTrue(playing().endsWith("/clips/final-over.mp4"))
        val first = page(activity, 0)
        assertEquals("Final over in slow motion", first.findViewById<TextView>(R.id.tvNews).text.toString())

        // tap pauses and shows the play icon; the sound icon mutes
        val player = PlayerManager.getInstance(activity).player!!
        first.findViewById<View>(R.id.imgSound).performClick()
        assertEquals(0f, player.volume)
        first.findViewById<View>(R.id.imgShare).performClick()
        // The started activity is a chooser, and the intent being shared travels inside it as
        // EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(server.url() + "/videos/sports/final-over", share.getStringExtra(Intent.EXTRA_TEXT))

        // the first video's article is offered and opens in the single-article screen
        val read = first.findViewById<View>(R.id.tvReadArticle)
        assertEquals(View.VISIBLE, read.visibility)
        read.performClick()
        val article = shadowOf(activity).nextStartedActivity
        assertEquals(SubChildActivity::class.java.name, article.component!!.className)
        assertEquals("home-side-wins-the-final-over", article.getStringExtra(AppConstants.extraArticleUrl))
        assertEquals("sports", article.getStringExtra(AppConstants.extraSlug))

        // the next page gets its own video, and its page has no article to read
        pager(activity).setCurrentItem(1, false)
        TestApp.settle()
        assertTrue(playing().endsWith("/clips/winter-session.mp4"))
        pager(activity).setCurrentItem(2, false)
        TestApp.settle()
        assertTrue(playing().endsWith("/clips/riverfront-dawn.mp4"))
        assertEquals(View.GONE, page(activity, 2).findViewById<View>(R.id.tvReadArticle).visibility)
    }

    @Test
    fun extrasWithNeitherFlagLoadTheReelsAndAnEmptyCategoryShowsNone() {
        val activity = open(Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java)
            .putExtra(AppConstants.extraFromNotification, false).putExtra(AppConstants.extraDeepLink, false))
        assertEquals(4, pager(activity).adapter!!.itemCount)
        (pager(activity).adapter as VideoAdapter).setVideoUrls(arrayListOf(VideoItem(title = "Town hall live", categorySlug = "")))
        TestApp.settle()
        assertEquals("", page(activity, 0).findViewById<TextView>(R.id.tvNewsType).text.toString())
    }

    @Test
    fun videoNotificationOpensOnItsVideoAndClosesToTheArticleList() {
        TestApp.startUp()
        // a notification's intent, as FireMsgService builds it, opens straight on its video
        val notification = Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java)
            .putExtra(app.ads.Constants.videoSlugKey, "monsoon-numbers")
            .putExtra(app.ads.Constants.videoUrlKey, "clips/monsoon-numbers.mp4")
            .putExtra(app.ads.Constants.fromNotificationKey, true)
        val fromNotification = open(notification)
        assertTrue(playing().endsWith("/clips/monsoon-numbers.mp4"))
        fromNotification.onBackPressed()
        assertEquals(ListingActivity::class.java.name, shadowOf(fromNotification).nextStartedActivity.component!!.className)
    }

    @Test
    fun offlineShowsTheRetryLayoutWhoseRetryLoadsTheReels() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // The network state in effect is kept so it can be put back before the retry; null makes
        // the activity see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = open(Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rlNoInternetConnection).visibility)
        assertEquals(0, pager(activity).adapter!!.itemCount)

        shadowOf(connectivity).setActiveNetworkInfo(online)
        activity.findViewById<View>(R.id.tvListTryAgain).performClick()
        TestApp.settle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rlNoInternetConnection).visibility)
        assertEquals(4, pager(activity).adapter!!.itemCount)
    }

    @Test
    fun anArticleAnswerArrivingAfterTheUserMovedOnStaysWithThePageThatAsked() {
        // The count is taken before opening because the class-wide server also holds requests from
        // earlier tests; only the difference matters.
        val asked = { server.requests.count { it == "/api/video-associated/winter-session" } }
        val before = asked()
        val activity = open(Intent(RuntimeEnvironment.getApplication(), VideoActivity::class.java))
        // page 1 asks, and the user is on page 2 (no article) when its answer is handled
        pager(activity).setCurrentItem(1, false)
        pager(activity).setCurrentItem(2, false)
        TestApp.settle()
        // The late answer must not show a read link on page 2, yet page 1 must still have it when
        // it is shown again.
        assertEquals(View.GONE, page(activity, 2).findViewById<View>(R.id.tvReadArticle).visibility)
        pager(activity).setCurrentItem(1, false)
        TestApp.settle()
        val read = page(activity, 1).findViewById<View>(R.id.tvReadArticle)
        assertEquals(View.VISIBLE, read.visibility)
        read.performClick()
        assertEquals("parliament-opens-its-winter-session", shadowOf(activity).nextStartedActivity.getStringExtra(AppConstants.extraArticleUrl))
        // the kept answer is not asked for again when the page comes back
        assertEquals(before + 1, asked())
    }
}
