/*
 * Tests the article reader opened the way the app opens it: splash, then list, then a tap on a
 * row, with each activity built from the intent the previous one started. The first test swipes
 * between pages and shares an article. It then routes web-view links to the single-article screen,
 * the browser or the photo preview, and checks the volume-key listener, the ad-slot move and the
 * paging of the feed to its end. The second test opens the reader from notification extras that
 * carry a category slug and an article slug. page() picks the NewsDetailFragment whose "position"
 * argument matches the pager, so every check targets the page on screen.
 */
package com.lanlatec.mobile.activity

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ads.AppConstants
import app.epaper.NewsDetailFragment
import app.ui.ViewIds
import com.lanlatec.R
import com.lanlatec.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    private fun pager(reader: Activity) = reader.findViewById<ViewPager>(R.id.viewPager)

    /** The page on screen: its web view and the next article's heading. */
    private fun page(reader: HomeActivity): View {
        val position = pager(reader).currentItem
        return reader.supportFragmentManager.fragments.filterIsInstance<NewsDetailFragment>()
            .first { it.arguments!!.getInt("position") == position }.requireView()
    }

    /**
     * Reads the HTML last given to loadDataWithBaseURL, which is the article markup the reader
     * rendered, not a URL.
     */
    private fun html(page: View) =
        shadowOf(page.findViewById<WebView>(ViewIds.WV_NEWS_DETAIL)).lastLoadDataWithBaseURL.data

    @Test
    fun readerFromTheListSwipesSharesFollowsLinksAndLoadsMore() {
        TestApp.startUp()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent()).setup().get()
        TestApp.settle()
        val list = Robolectric.buildActivity(ListingActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        TestApp.settle()
        // Row 1 is tapped, so the reader must open at index 1.
        list.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val toReader = shadowOf(list).nextStartedActivityForResult.intent

        val reader = Robolectric.buildActivity(HomeActivity::class.java, toReader).setup().get()
        TestApp.settle()
        assertEquals(1, pager(reader).currentItem)
        assertTrue(html(page(reader)).contains("Riverfront walkway reopens"))
        // Each page shows the heading of the next article: page 1 shows the heading that page 2
        // then renders.
        assertEquals("Parliament opens its winter session", page(reader).findViewById<TextView>(ViewIds.NEXT_IMAGE_HEADING).text.toString())

        pager(reader).currentItem = 2
        TestApp.settle()
        assertTrue(html(page(reader)).contains("Parliament opens its winter session"))
        reader.findViewById<View>(R.id.ivMainShare).performClick()
        val share = shadowOf(reader).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("news/national/parliament-opens-its-winter-session"))

        // Links in the article: this site's article opens in the single-article screen, others in
        // a browser, an image link (the page's "#" address) in the photo preview.
        val web = page(reader).findViewById<WebView>(ViewIds.WV_NEWS_DETAIL)
        web.loadUrl("about:blank")
        val client = shadowOf(web).webViewClient
        // A link on the site's own host is split into category and article slugs: the path
        // "/sports/home-side-wins-the-final-over" gives slug "sports" and URL key
        // "home-side-wins-the-final-over".
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.newsportal.example/sports/home-side-wins-the-final-over"))
        val toArticle = shadowOf(reader).nextStartedActivity
        assertEquals(SubChildActivity::class.java.name, toArticle.component!!.className)
        assertEquals("home-side-wins-the-final-over", toArticle.getStringExtra(AppConstants.articleUrlKey))
        assertEquals("sports", toArticle.getStringExtra(AppConstants.articleSlugKey))
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"))
        assertEquals("https://other.example/page", shadowOf(reader).nextStartedActivity.dataString)
        val image = server.url() + "/articles/riverfront-walkway-reopens.jpg"
        // Image links arrive as about:blank followed by "#" and the image URL; onPageFinished is
        // called directly because the shadow web view does not call its client on load.
        web.loadUrl("about:blank#$image")
        client.onPageFinished(web, "about:blank#$image")
        val toPhoto = shadowOf(reader).nextStartedActivity
        assertEquals(PhotoPreviewActivity::class.java.name, toPhoto.component!!.className)
        assertEquals(image, toPhoto.getStringExtra("image"))
        // A volume key leaves the reader open.
        val keys = ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener")
        // false means the key event was not consumed, and the reader must stay open.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)))
        assertFalse(reader.isFinishing)

        // Scrolling at the end of article 6 (the third ad slot) shows its banner once, moving
        // that slot on once.
        AppConstants.prefKeys.setAdPosition1(9)
        AppConstants.prefKeys.setAdPosition2(3)
        AppConstants.prefKeys.setAdPosition3(6)
        pager(reader).currentItem = 6
        TestApp.settle()
        val article6 = page(reader).findViewById<WebView>(ViewIds.WV_NEWS_DETAIL)
        article6.scrollTo(0, 1)
        article6.scrollTo(0, 2)
        assertEquals(15, AppConstants.prefKeys.getAdPosition3())

        // The last page loads the feed's next page.
        pager(reader).currentItem = pager(reader).adapter!!.count - 1
        TestApp.settle()
        assertTrue(server.requests.any { it.startsWith("/api/article-section") && it.contains("page=2&") })
        assertEquals(15, pager(reader).adapter!!.count)

        // At the end of the feed the last page shows the all-read panel instead of its loader.
        pager(reader).currentItem = 14
        TestApp.settle()
        assertTrue(server.requests.any { it.startsWith("/api/article-section") && it.contains("page=3&") })
        assertEquals(View.VISIBLE, page(reader).findViewById<View>(R.id.llAlldReadArticles).visibility)
        assertEquals(View.GONE, page(reader).findViewById<View>(R.id.llLoading).visibility)
    }

    @Test
    fun articleLinkFetchesTheArticleBySlugs() {
        TestApp.startUp()
        val link = Intent()
            .putExtra(AppConstants.NotificationKeys.articleUrlKey, "home-side-wins-the-final-over")
            .putExtra(AppConstants.NotificationKeys.categorySlugKey, "sports")
        val reader = Robolectric.buildActivity(HomeActivity::class.java, link).setup().get()
        TestApp.settle()
        // The article is fetched by category slug, then article slug, both taken from the extras.
        assertTrue(server.requests.contains("/api/article-details/sports/home-side-wins-the-final-over"))
        pager(reader).currentItem = 0
        TestApp.settle()
        assertTrue(html(page(reader)).contains("Home side wins the final over"))

        // When the reader was opened without the list behind it, back starts ListingActivity.
        reader.onBackPressed()
        assertEquals(ListingActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
    }
}
