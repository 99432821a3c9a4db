/*
 * Covers the photo slide shows. The listing's rows and custom ad come from the app data that the
 * splash loads, and a row opens SlideShowDetailActivity. There a ViewPager2 and a thumbnail list
 * show the slides, and the arrow buttons and thumbnails move between them. Share links carry a
 * one-based slide number, while the pager uses zero-based indexes. The second test resolves web
 * links through the package manager, opens a link at its slide, delivers a new link to the same
 * activity and checks where back leads.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads.AppConstants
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SlideShowTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    private fun text(activity: SlideShowDetailActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    private fun pager(activity: SlideShowDetailActivity) = activity.findViewById<ViewPager2>(R.id.viewPager)

    /**
     * Each call uses up one recorded intent, which it unwraps from the chooser's EXTRA_INTENT.
     * Either !! fails the test if the share is missing.
     */
    private fun shared(activity: SlideShowDetailActivity): String {
        activity.findViewById<View>(R.id.flShare).performClick()
        return shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun aListRowOpensItsSlidesThatMoveByButtonsAndThumbnailsAndShareTheirPosition() {
        TestApp.startUp()
        // the app starts as a user starts it, so the app data's ads are there
        Robolectric.buildActivity(SplashActivity::class.java, Intent()).setup()
        TestApp.settle()
        val list = Robolectric.buildActivity(ListingSlideShowActivity::class.java).setup().get()
        TestApp.settle()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // five slide shows, newest first, and the custom ad at its list index 5
        assertEquals(6, rows.adapter!!.itemCount)
        assertEquals("Winter in the hills", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvHeading).text.toString())
        // The row's intent is kept in open, so the detail screen can be built after the ad check.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(SlideShowDetailActivity::class.java.name, open.component!!.className)
        rows.scrollToPosition(5)
        // Gives the scroll 200 ms of main-looper time to lay out row 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        rows.findViewHolderForAdapterPosition(5)!!.itemView.findViewById<View>(R.id.imgAdView).performClick()
        assertEquals("https://shop.example/winter", shadowOf(list).nextStartedActivity.dataString)

        val detail = Robolectric.buildActivity(SlideShowDetailActivity::class.java, open).setup().get()
        TestApp.settle()
        // The request path holds the show's slug and its id 201.
        assertTrue(server.requests.contains("/api/slide-show-details/winter-in-the-hills/201"))
        assertEquals(4, pager(detail).adapter!!.itemCount)
        assertEquals(4, detail.findViewById<RecyclerView>(R.id.rvThumbnails).adapter!!.itemCount)
        assertEquals("First snow", text(detail, R.id.tvTitle))

        // Moves from index 0 to index 1.
        detail.findViewById<View>(R.id.ivNext).performClick()
        assertEquals("Frozen lake", text(detail, R.id.tvTitle))
        assertEquals("Skaters on the lake.", text(detail, R.id.tvDescription))
        // The thumbnail at position 3 jumps straight to slide index 3.
        detail.findViewById<RecyclerView>(R.id.rvThumbnails).findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        assertEquals("Evening lights", text(detail, R.id.tvTitle))
        detail.findViewById<View>(R.id.ivNext).performClick()
        // Next on the last of the 4 slides leaves the pager at index 3.
        assertEquals(3, pager(detail).currentItem)
        detail.findViewById<View>(R.id.ivPrevious).performClick()
        assertEquals(2, pager(detail).currentItem)
        // Index 2 is shared as slide 3: the link number is the index plus one.
        assertEquals(server.url() + "/photo_slide_show/winter-in-the-hills/201/3", shared(detail))

        detail.findViewById<View>(R.id.flBack).performClick()
        // Back from the detail screen opens CategoriesActivity and closes the detail screen.
        assertEquals(CategoriesActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertTrue(detail.isFinishing)
    }

    /** The screens a link opens without a chooser: its matches of the highest priority. */
    private fun handlers(link: Intent): List<String> {
        // Flag 0 asks for all matching activities, with no filtering.
        val matches = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(link, 0)
        // maxOf throws on an empty list, so a link with no handler fails the test here.
        val top = matches.maxOf { it.priority }
        return matches.filter { it.priority == top }.map { it.activityInfo.name }
    }

    @Test
    fun theLinkOpensAtItsPositionAgainOnANewLinkAndBackGoesToTheList() {
        TestApp.startUp()
        // A slide show link must resolve only to the detail screen, while an article link on the
        // same host must resolve to the splash.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/photo_slide_show/winter-in-the-hills/201/3"))
        assertEquals(listOf(SlideShowDetailActivity::class.java.name), handlers(link))
        val article = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/sports/home-side-wins-the-final-over"))
        assertEquals(listOf(SplashActivity::class.java.name), handlers(article))
        val controller = Robolectric.buildActivity(SlideShowDetailActivity::class.java, link).setup()
        TestApp.settle()
        val detail = controller.get()
        // The link's slide 3 opens at index 2.
        assertEquals(2, pager(detail).currentItem)
        assertEquals("Village market", text(detail, R.id.tvTitle))
        assertEquals(server.url() + "/photo_slide_show/winter-in-the-hills/201/3", shared(detail))

        // newIntent delivers to the existing activity, which has to replace its 4 slides with the
        // other show's 2 and open slide 2 at index 1.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/photo_slide_show/kite-festival/202/2")))
        TestApp.settle()
        assertEquals(2, pager(detail).adapter!!.itemCount)
        assertEquals(1, pager(detail).currentItem)
        assertEquals("Night kites", text(detail, R.id.tvTitle))

        // Back from a link-opened show starts the listing with the from-detail flag set to true.
        detail.onBackPressed()
        val back = shadowOf(detail).nextStartedActivity
        assertEquals(ListingSlideShowActivity::class.java.name, back.component!!.className)
        assertTrue(back.getBooleanExtra(AppConstants.PrefKeys.fromDetailKey, false))
    }
}
