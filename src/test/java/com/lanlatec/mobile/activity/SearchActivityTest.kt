/*
 * Tests the search screen against a shared stub server: typed queries, the results list with its
 * custom ad, opening a result, retrying offline, and paging while scrolling. Each test first runs
 * the splash screen so the app data and ads are loaded, then opens Search_Activity with an empty
 * search text. open() records how many requests the server has already seen, and searchRequests()
 * counts only the requests after that mark, so requests left by earlier tests in the class are
 * ignored.
 */
package com.lanlatec.mobile.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.adapters.CustomAdViewHolder
import app.ads.Constants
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    /** The app starts (its splash loads the app data with the custom ads), then the menu's search box opens the screen. */
    private fun open(): Search_Activity {
        // This is taken before anything starts, so every later request counts as this test's.
        requestsBefore = server.requests.size
        TestApp.startUp()
        Robolectric.buildActivity(SplashActivity::class.java, Intent()).setup()
        TestApp.settle()
        val intent = Intent(RuntimeEnvironment.getApplication(), Search_Activity::class.java)
            .putExtra(Constants.EXTRA_SEARCH_TEXT, "")
        return Robolectric.buildActivity(Search_Activity::class.java, intent).setup().get()
    }

    private fun search(screen: Search_Activity, text: String) {
        val field = screen.findViewById<EditText>(R.id.edtSearch)
        field.setText(text)
        // Acts as if the keyboard's search key were pressed in the field.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.settle()
    }

    /**
     * The size of the server's request log when open() began; it is 0 until open() runs.
     */
    private var requestsBefore = 0

    /** The search requests this test made. */
    private fun searchRequests(text: String) =
        server.requests.drop(requestsBefore).filter { it.startsWith("/api/article-search/$text?") }

    /** A slow finger drag up the list by 300 px, as a user scrolls on. */
    private fun dragUp(list: RecyclerView) {
        // All events share one down time t, so the list reads them as one gesture. The finger
        // starts 10 px above the bottom and moves 100 px every 20 ms, and it lifts at 1000 ms, 300
        // px higher.
        val t = SystemClock.uptimeMillis()
        val x = list.width / 2f
        val y = list.height - 10f
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..3) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 100f, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 300f, 0))
        TestApp.settle()
    }

    @Test
    fun searchListsMatchesWithTheCustomAdOpensAResultAndReturnsTheText() {
        val screen = open()
        search(screen, "desk")
        // A single request, for page 1 with 10 items.
        assertEquals(listOf("/api/article-search/desk?page=1&size=10"), searchRequests("desk"))
        val list = screen.findViewById<RecyclerView>(ViewIds.recyclerSearch)
        // ten articles, and the search list's custom ad (position "2") in the fifth place
        assertEquals(11, list.adapter!!.itemCount)
        (list.layoutManager as androidx.recyclerview.widget.LinearLayoutManager).scrollToPositionWithOffset(5, 0)
        TestApp.settle()
        (list.findViewHolderForAdapterPosition(5) as CustomAdViewHolder).itemView
            .findViewById<View>(R.id.imgAdView).performClick()
        // The ad's click opens its link as the data of the started intent.
        assertEquals("https://fair.example/books", shadowOf(screen).nextStartedActivity.dataString)

        list.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(ViewIds.searchItem).performClick()
        // Read as a for-result start, so the request code 100 can be checked.
        val reader = shadowOf(screen).nextStartedActivityForResult
        assertEquals(100, reader.requestCode)
        assertEquals(HomeActivitySearch::class.java.name, reader.intent.component!!.className)
        assertEquals("desk", reader.intent.getStringExtra("searchText"))
        // the sixth article: the ad before it is not counted, and the reader gets the articles only
        assertEquals(5, reader.intent.getIntExtra("position", -1))
        // Constants.articlesList is static state, and it holds only the 10 articles, not the 11
        // rows.
        assertEquals(10, Constants.articlesList.size)
        assertEquals("Monsoon report published", Constants.articlesList[5].heading)

        screen.findViewById<View>(ViewIds.btnClear).performClick()
        assertEquals("", screen.findViewById<EditText>(R.id.edtSearch).text.toString())
        // The text is set with surrounding spaces, and the result is expected trimmed to "river".
        screen.findViewById<EditText>(R.id.edtSearch).setText(" river ")
        screen.findViewById<View>(ViewIds.btnBack).performClick()
        assertTrue(screen.isFinishing)
        assertEquals("river", shadowOf(screen).resultIntent.getStringExtra(Constants.EXTRA_SEARCH_TEXT))
    }

    @Test
    fun oneCharacterIsNotSearchedAndRetryReloadsOnlyWithANetwork() {
        val screen = open()
        search(screen, "d")
        assertTrue(searchRequests("d").isEmpty())

        val connectivity = shadowOf(screen.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        val network = (screen.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // A null active network makes the connectivity manager report offline.
        connectivity.setActiveNetworkInfo(null)
        screen.findViewById<EditText>(R.id.edtSearch).setText("festival")
        screen.findViewById<View>(ViewIds.btnRetry).performClick()
        TestApp.settle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.layoutNoInternet).visibility)
        assertTrue(searchRequests("festival").isEmpty())

        connectivity.setActiveNetworkInfo(network)
        screen.findViewById<View>(ViewIds.btnRetry).performClick()
        TestApp.settle()
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.layoutResults).visibility)
        // The stub returns matches for "festival" that fill 2 rows.
        assertEquals(2, screen.findViewById<RecyclerView>(ViewIds.recyclerSearch).adapter!!.itemCount)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageOnce() {
        val screen = open()
        val field = screen.findViewById<EditText>(R.id.edtSearch)
        field.setText("desk")
        // No settle follows the search here, so the loop below waits for the results instead.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = screen.findViewById<RecyclerView>(ViewIds.recyclerSearch)
        // the user scrolls on as soon as the results show, within a second of the search
        repeat(100) {
            if ((list.adapter?.itemCount ?: 0) == 0) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
                Thread.sleep(10)
            }
        }
        repeat(3) { dragUp(list) }
        // 14 matches: page 2 brings the last four, asked for once however often the user drags
        assertEquals(
            listOf(1, 2).map { "/api/article-search/desk?page=$it&size=10" },
            searchRequests("desk")
        )
        // 14 articles plus the custom ad give 15 rows.
        assertEquals(15, list.adapter!!.itemCount)
        // The list is at its end, so no third page is due.
        assertFalse(list.canScrollVertically(1))
    }
}
