/*
 * Covers the article list screen against the class-wide stub server, with each test starting from
 * an empty request log and a reset recent feed. openList reaches the list through the splash
 * screen. The helpers read the adapter's private arrayList by reflection, scroll past the end,
 * call the swipe-refresh listener directly and switch the shadow connectivity on or off. The tests
 * cover paging to an empty page and refreshing, the custom ad at list index 5, an offline start
 * from cache, and the endpoints chosen by session flags. They also cover the list position after
 * returning from the reader, and a notification prompt shown only once.
 */
package com.lanlatec.mobile.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.AppConstants
import app.model.AdArticleListItem
import app.model.ArticleItem
import app.ui.ViewIds
import com.lanlatec.R
import com.lanlatec.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListingActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    @Before
    fun recentFeedFromTheStart() {
        // The stub is shared by every test in the class, so the log is cleared; otherwise counts
        // such as "page 3 asked once" would include earlier tests' requests.
        server.requests.clear()
        TestApp.recentFeedFromTheStart()
    }

    /** The list as the app opens it: through the splash screen, which also loads the app data (ads). */
    private fun openList(): ListingActivity {
        TestApp.startUp()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent()).setup().get()
        TestApp.settle()
        val next = shadowOf(splash).nextStartedActivity
        val list = Robolectric.buildActivity(ListingActivity::class.java, next).setup().get()
        TestApp.settle()
        return list
    }

    private fun recycler(list: Activity) = list.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW)

    private fun shown(list: Activity): List<Any?> {
        val adapter = recycler(list).adapter!!
        // Reads the adapter's private "arrayList" field by reflection, and toList copies it so
        // that later adapter changes do not alter the returned list.
        val items = adapter.javaClass.getDeclaredField("arrayList").apply { isAccessible = true }.get(adapter) as List<*>
        return items.toList()
    }

    /**
     * Only ArticleItem rows are kept, so ad rows and other item types drop out: 11 rows shown give
     * 10 headings.
     */
    private fun headings(list: Activity) = shown(list).filterIsInstance<ArticleItem>().map { it.heading }

    private fun scrollToEnd(list: ListingActivity) {
        // The loading-more flag is set to true before the scroll, and 100000 pixels is past the
        // end of any list used here.
        list.setLoadingMoreFlag(true)
        recycler(list).scrollBy(0, 100000)
        TestApp.settle()
    }

    private fun pullToRefresh(list: Activity) {
        // The list goes back to the top and the looper idles before the refresh, so the refresh
        // starts from a laid-out top position.
        recycler(list).scrollToPosition(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val swipe = list.findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH)
        // SwipeRefreshLayout keeps its listener in the private mListener field; calling onRefresh
        // directly skips the pull gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestApp.settle()
    }

    private fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network reads as offline; online installs a connected Wi-Fi NetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(if (online) org.robolectric.shadows.ShadowNetworkInfo.newInstance(
            android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            android.net.NetworkInfo.State.CONNECTED) else null)
    }

    @Test
    fun recentFeedPagesToTheEndRefreshesAndOpensTheMenu() {
        val list = openList()
        assertEquals(10, headings(list).size)
        assertEquals("Folk music night fills the city hall", headings(list)[0])

        scrollToEnd(list)
        // Page 2 adds four articles, 10 + 4 = 14.
        assertEquals(14, headings(list).size)
        scrollToEnd(list)
        scrollToEnd(list)
        // Page 3 is empty: asked once, then paging stops there.
        assertEquals(1, server.requests.count { it.startsWith("/api/article-section") && it.contains("page=3") })
        assertEquals(14, headings(list).size)

        pullToRefresh(list)
        // Refresh goes back to page 1, so page 1 has now been asked for twice (open and refresh);
        // matching "page=1&" keeps pages such as 10 from counting.
        assertEquals(10, headings(list).size)
        assertEquals(2, server.requests.count { it.startsWith("/api/article-section") && it.contains("page=1&") })

        list.findViewById<View>(R.id.ivListingMenu).performClick()
        assertEquals(CategoriesActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        assertTrue(list.isFinishing)
    }

    @Test
    fun customAdSitsAtItsListIndexAndOpensItsLink() {
        val list = openList()
        val items = shown(list)
        // Ten articles plus one custom ad at index 5 give 11 rows.
        assertTrue(items[5] is AdArticleListItem)
        assertEquals(11, items.size)
        // Scrolls to row 5 and idles so its holder is bound; otherwise
        // findViewHolderForAdapterPosition returns null.
        recycler(list).scrollToPosition(5)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        recycler(list).findViewHolderForAdapterPosition(5)!!.itemView.findViewById<ImageView>(ViewIds.adImage).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://shop.example/winter", opened.dataString)
    }

    @Test
    fun offlineStartShowsTheCachedListAndRetryReloadsOnceOnline() {
        // An online open first fills the cache, then that list is finished.
        openList().finish()
        setOnline(false)
        val requestsBefore = server.requests.size
        val offline = Robolectric.buildActivity(ListingActivity::class.java, Intent()).setup().get()
        TestApp.settle()
        assertEquals(10, headings(offline).size)
        // While offline the list must come from cache with no new request to the stub.
        assertEquals(requestsBefore, server.requests.size)

        offline.findViewById<View>(ViewIds.RETRY_BUTTON).performClick()
        // Retry while still offline keeps the network panel shown and the list unchanged.
        assertEquals(View.VISIBLE, offline.findViewById<View>(ViewIds.NETWORK_PANEL).visibility)
        assertEquals(10, headings(offline).size)

        setOnline(true)
        TestApp.settle()
        // Once online, retry hides the panel and asks the server again.
        offline.findViewById<View>(ViewIds.RETRY_BUTTON).performClick()
        TestApp.settle()
        assertEquals(View.GONE, offline.findViewById<View>(ViewIds.NETWORK_PANEL).visibility)
        assertEquals(10, headings(offline).size)
        assertTrue(server.requests.size > requestsBefore)
    }

    @Test
    fun categoryPlusAndMagazineFeedsAskTheirOwnEndpoints() {
        // Session flags choose the endpoint: recent off, category mode on and the top-stories path
        // give /api/top-stories/s1 with the code as the section.
        val session = AppConstants.SessionState
        session.setRecentNews(false)
        session.setCategoryMode(true)
        session.setCategoryPath(app.config.AppConfig.TopStoriesPath)
        session.setCategoryValue("s1")
        session.setCategoryCode("top-stories")
        val topStories = openList()
        assertEquals(5, headings(topStories).size)
        assertTrue(server.requests.any { it.startsWith("/api/top-stories/s1?page=1&section=top-stories") })

        // The session keeps its values between builds, so order matters: the magazine flag with a
        // category id gives gs-plus, and turning category mode off then gives the magazine
        // endpoint.
        session.setMagazineFlag(true)
        session.setCategoryId("ravi-purti")
        val plus = Robolectric.buildActivity(ListingActivity::class.java, Intent()).setup().get()
        TestApp.settle()
        assertEquals(2, shown(plus).filterIsInstance<app.model.DocumentsItem>().size)
        assertTrue(server.requests.any { it.startsWith("/api/gs-plus/ravi-purti?page=1") })

        session.setCategoryMode(false)
        val magazines = Robolectric.buildActivity(ListingActivity::class.java, Intent()).setup().get()
        TestApp.settle()
        assertEquals(4, shown(magazines).filterIsInstance<app.model.DocumentsItem>().size)
        assertTrue(server.requests.any { it.startsWith("/api/magazine/?page=1") })
    }

    @Test
    fun readerResultBringsTheListToWhereTheReaderStopped() {
        val list = openList()
        recycler(list).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val toReader = shadowOf(list).nextStartedActivityForResult
        assertEquals(HomeActivity::class.java.name, toReader.intent.component!!.className)
        // Row 2 is tapped, and the reader intent carries selectedPosition 2.
        assertEquals(2, toReader.intent.getIntExtra("selectedPosition", -1))

        val reader = Robolectric.buildActivity(HomeActivity::class.java, toReader.intent).setup().get()
        // The calling activity is set so that the reader is seen as started for a result by the
        // list.
        shadowOf(reader).setCallingActivity(list.componentName)
        TestApp.settle()
        reader.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).currentItem = 8
        TestApp.settle()
        reader.onBackPressed()
        val result = shadowOf(reader)
        assertEquals(Activity.RESULT_OK, result.resultCode)

        // The reader's result code and intent are handed to the list as if the reader had
        // returned.
        shadowOf(list).receiveResult(toReader.intent, result.resultCode, result.resultIntent)
        TestApp.settle()
        // Article 8 stands at list position 9, after the custom ad at 5.
        val layout = recycler(list).layoutManager as LinearLayoutManager
        // Row 9 must be on screen after the return, and the row at 9 must equal the ninth article
        // of the stored recent list.
        assertTrue(layout.findFirstVisibleItemPosition() in 1..9 && layout.findLastVisibleItemPosition() >= 9)
        assertEquals(AppConstants.PrefKeys.recentArticleList()[8], shown(list)[9])
    }

    @Test
    fun notificationPromptShowsOnceWhenNotificationsAreOff() {
        TestApp.startUp()
        Robolectric.buildActivity(ListingActivity::class.java, Intent()).setup()
        val app = RuntimeEnvironment.getApplication()
        // Notifications turned off in the app's setting and in the system.
        app.getSharedPreferences(AppConstants.PrefKeys.prefName, Context.MODE_PRIVATE).edit()
            .putBoolean(AppConstants.PrefKeys.notificationsKey, false).commit()
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).setNotificationsEnabled(false)
        // Dialogs are counted before the second build: that build must show exactly one prompt,
        // and pausing and resuming must not add another.
        val shownBefore = org.robolectric.shadows.ShadowDialog.getShownDialogs().size
        val list = Robolectric.buildActivity(ListingActivity::class.java, Intent()).setup()
        assertEquals(shownBefore + 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size)
        list.pause().resume()
        TestApp.settle()
        assertEquals(shownBefore + 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size)
    }
}
