package com.lanlatec.mobile.activity

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConstants
import app.ads.Constants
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

/** Search requests that fail because the news server went away after the first results. */
@RunWith(RobolectricTestRunner::class)
class SearchServerDownTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    @Test
    fun failedRequestsLeaveTheSearchUsableAndThePagingWhereItWas() {
        TestApp.startUp()
        TestApp.settle()
        val intent = Intent(RuntimeEnvironment.getApplication(), Search_Activity::class.java)
            .putExtra(Constants.EXTRA_SEARCH_TEXT, "")
        val search = Robolectric.buildActivity(Search_Activity::class.java, intent).setup().get()
        val field = search.findViewById<EditText>(R.id.edtSearch)
        field.setText("desk")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.settle()
        search.findViewById<RecyclerView>(ViewIds.recyclerSearch).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(ViewIds.searchItem).performClick()
        val toReader = shadowOf(search).nextStartedActivityForResult.intent
        val reader = Robolectric.buildActivity(HomeActivitySearch::class.java, toReader).setup().get()
        TestApp.settle()
        stub.server.stop()

        // the reader's load-more fails: the next try asks for the same page again
        val pager = reader.findViewById<VerticalViewPager>(ViewIds.viewPager)
        pager.currentItem = pager.adapter!!.count - 1
        TestApp.settle()
        assertEquals(1, AppConstants.SessionState.currentPage)

        // a new search fails: the search box can be used again
        field.setText("river")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestApp.settle()
        assertTrue(field.isEnabled)

        // a reader opened with no results fails to load them and stops showing its loader
        AppConstants.PrefKeys.arraySearchResult.clear()
        val empty = Robolectric.buildActivity(HomeActivitySearch::class.java, toReader).setup().get()
        TestApp.settle()
        assertEquals(View.GONE, empty.findViewById<View>(ViewIds.loadingIndicator).visibility)
    }
}
