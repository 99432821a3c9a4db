/*
 * Covers the search-result reader, which is reached only through the search screen. openReader
 * types a query, submits it with the IME search action, taps a result, and builds the reader from
 * the intent the search screen started for a result. The first test checks the opening position,
 * the share text, the three-step tutorial, external links, the ad-slot move on scroll, the
 * categories menu and the stored tutorial dismissal. The second test checks the trailing
 * placeholder page that fetches further result pages. Both tests set static state in
 * AppConstants.PrefKeys directly (banner positions, tutorial flags), so values from one step carry
 * into the next.
 */
package com.lanlatec.mobile.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConstants
import app.ads.Constants
import app.epaper.SearchNewsDetailFragment
import app.ui.ViewIds
import com.lanlatec.R
import com.lanlatec.TestApp
import com.lanlatec.viewpagertransformer.VerticalViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivitySearchTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    /** Searches on the search screen and taps the result at [position]: the reader, started as the search screen starts it. */
    private fun openReader(text: String, position: Int): HomeActivitySearch {
        TestApp.startUp()
        // Settles start-up work before the search screen is built.
        TestApp.settle()
        val intent = Intent(RuntimeEnvironment.getApplication(), Search_Activity::class.java)
            .putExtra(Constants.EXTRA_SEARCH_TEXT, "")
        val search = Robolectric.buildActivity(Search_Activity::class.java, intent).setup().get()
        val field = search.findViewById<EditText>(R.id.edtSearch)
        field.setText(text)
        // The query is submitted through the editor action, as the keyboard's search key would do,
        // not through a button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.settle()
        val list = search.findViewById<RecyclerView>(ViewIds.recyclerSearch)
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the !!
        // then fails the test at this line.
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(ViewIds.searchItem).performClick()
        // The search screen starts the reader for a result, so the intent is read from
        // nextStartedActivityForResult, not nextStartedActivity.
        val started = shadowOf(search).nextStartedActivityForResult.intent
        val reader = Robolectric.buildActivity(HomeActivitySearch::class.java, started).setup().get()
        TestApp.settle()
        return reader
    }

    /** The web view of the page on screen. */
    private fun web(reader: HomeActivitySearch): WebView {
        // The fragment manager can hold fragments for neighbouring pages, so the fragment is
        // matched by its "position" argument against the pager's current item.
        val position = reader.findViewById<VerticalViewPager>(ViewIds.viewPager).currentItem
        return reader.supportFragmentManager.fragments.filterIsInstance<SearchNewsDetailFragment>()
            .first { it.arguments!!.getInt("position") == position }.requireView().findViewById(R.id.wvNewsDetailSearch)
    }

    /**
     * Counts exact request strings for page 3 of the "desk" query with size 10; any change in path
     * or parameter order would make this count 0.
     */
    private fun pageThreeRequests() = server.requests.count { it == "/api/article-search/desk?page=3&size=10" }

    @Test
    fun readerShowsTheTappedResultSharesItsLinkHidesTheTutorialForGoodAndOpensTheMenu() {
        val reader = openReader("desk", 1)
        val pager = reader.findViewById<VerticalViewPager>(ViewIds.viewPager)
        // ten results and the placeholder page that loads more
        assertEquals(11, pager.adapter!!.count)
        // Result 1 was tapped, so the reader opens at index 1.
        assertEquals(1, pager.currentItem)

        reader.findViewById<View>(ViewIds.shareButton).performClick()
        val share = shadowOf(reader).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(server.url() + "/news/ahmedabad/riverfront-walkway-reopens", share.getStringExtra(Intent.EXTRA_TEXT))

        val tutorial = reader.findViewById<View>(ViewIds.tutorialContainer)
        assertEquals(View.VISIBLE, tutorial.visibility)
        // Each pass clicks whichever tutorial option is shown, and does nothing if none is; three
        // passes step through the tutorial until it is hidden.
        repeat(3) {
            listOf(ViewIds.optionOne, ViewIds.optionTwo, ViewIds.optionThree)
                .map { reader.findViewById<View>(it) }.firstOrNull { it.isShown }?.performClick()
        }
        assertEquals(View.GONE, tutorial.visibility)

        // a link to another site opens in the browser, not in the article's web view
        val web = web(reader)
        // Loading about:blank gives the web view a current page before its client is asked; true
        // means the reader handled the link itself and started a view intent for it.
        web.loadUrl("about:blank")
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://other.example/page"))
        assertEquals("https://other.example/page", shadowOf(reader).nextStartedActivity.dataString)

        // scrolling at the end of result 6 (the third ad slot) shows its banner once, moving that
        // slot on once
        AppConstants.PrefKeys.firstBannerPosition = 9
        AppConstants.PrefKeys.secondBannerPosition = 3
        AppConstants.PrefKeys.thirdBannerPosition = 6
        pager.currentItem = 6
        TestApp.settle()
        web(reader).scrollTo(0, 1)
        web(reader).scrollTo(0, 2)
        assertEquals(15, AppConstants.PrefKeys.thirdBannerPosition)

        reader.findViewById<View>(ViewIds.categoriesButton).performClick()
        assertEquals(CategoriesActivity::class.java.name, shadowOf(reader).nextStartedActivity.component!!.className)
        assertTrue(reader.isFinishing)

        // "don't show again" was ticked: after a restart (the in-memory flags gone) the reader shows no tutorial
        AppConstants.PrefKeys.optionOneFlag = -1
        AppConstants.PrefKeys.optionTwoFlag = -1
        AppConstants.PrefKeys.optionThreeFlag = -1
        // A new search and tap at result 0 rebuilds the reader with the tutorial flags reset.
        val again = openReader("desk", 0)
        assertEquals(View.GONE, again.findViewById<View>(ViewIds.tutorialContainer).visibility)
        again.findViewById<View>(ViewIds.backButton).performClick()
        assertTrue(again.isFinishing)
        // Back finishes the reader with RESULT_OK, the result the search screen receives.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(again).resultCode)
    }

    @Test
    fun placeholderPageLoadsTheNextPageUntilOneComesBackEmpty() {
        val reader = openReader("desk", 0)
        val pager = reader.findViewById<VerticalViewPager>(ViewIds.viewPager)
        // reached offline, the placeholder asks nothing; reached again online, it loads
        val connectivity = reader.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The active network is kept so it can be restored after the offline step.
        val network = connectivity.activeNetworkInfo
        // A null active network reads as offline; reaching the placeholder now must send no
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        pager.currentItem = pager.adapter!!.count - 1
        TestApp.settle()
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Going back to 0 and forward again makes the placeholder be reached anew, now online,
        // which triggers the load.
        pager.currentItem = 0
        TestApp.settle()
        pager.currentItem = pager.adapter!!.count - 1
        TestApp.settle()
        // the four articles of page 2 replace the placeholder, and a new placeholder follows them
        assertEquals(15, pager.adapter!!.count)
        // Index 10 is the first article of page 2, right after the ten of page 1.
        assertEquals("Chess league enters its last round", AppConstants.PrefKeys.arraySearchResult[10].heading)

        // Two more trips to the end: page 3 is asked for once, comes back empty, and neither a
        // further request nor more pages follow.
        repeat(2) {
            pager.currentItem = 0
            TestApp.settle()
            pager.currentItem = pager.adapter!!.count - 1
            TestApp.settle()
        }
        assertEquals(1, pageThreeRequests())
        assertEquals(15, pager.adapter!!.count)
    }
}
