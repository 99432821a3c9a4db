/*
 * Opens the category menu against the stub news server and follows its taps into the screens they
 * start. Each test begins with openMenu, which runs the app's start-up, builds the activity and
 * lets the stub's replies settle. A tap is read back through Robolectric's started-activity queue,
 * and the intent is built into a ListingActivity whose row count and requests to the stub are
 * checked. Row counts and section slugs come from the stub's data set. Later tests cover page
 * numbers carried from one list to the next, the promo opt-in kept across restarts of the menu,
 * the two-press back exit, and the receivers still registered after a pause.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConstants
import app.config.AppConfig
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CategoriesActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    private fun openMenu(): CategoriesActivity {
        TestApp.startUp()
        val menu = Robolectric.buildActivity(CategoriesActivity::class.java, Intent()).setup().get()
        TestApp.settle()
        return menu
    }

    /**
     * Forcing a measure and a layout at a 1080 by 1920 frame makes the list bind its visible
     * positions, so a view holder exists for the positions used here; the !! fails the test for a
     * position that was not bound.
     */
    private fun RecyclerView.item(position: Int): View {
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun opened(intent: Intent): ListingActivity {
        val list = Robolectric.buildActivity(ListingActivity::class.java, intent).setup().get()
        TestApp.settle()
        return list
    }

    /**
     * Counts the adapter's items, not the views on screen, so rows outside the frame are counted
     * too.
     */
    private fun ListingActivity.rows() = findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter!!.itemCount

    /** What the list's scroll listener does at the end of the list. */
    private fun ListingActivity.nextPage() {
        loadNextPage()
        TestApp.settle()
    }

    /** Opens the list the intent asks for and counts the rows it shows. */
    private fun listed(intent: Intent): Int {
        // Guards against counting the rows of some other screen when a tap starts the wrong
        // activity.
        assertEquals(ListingActivity::class.java.name, intent.component!!.className)
        return opened(intent).rows()
    }

    private fun CategoriesActivity.tap(id: Int): Intent {
        // Robolectric's nextStartedActivity removes and returns the earliest started intent that
        // has not yet been read, or null if there is none. Reading it right after each tap
        // therefore yields that tap's own intent.
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun menuShowsTheServersListsAndEachTapOpensItsList() {
        val menu = openMenu()
        // From the stub's menu: four plain categories ("home" left out), one section row (Cities).
        val grid = menu.findViewById<RecyclerView>(ViewIds.categoryGrid)
        // The grid and section counts come from the stub's menu and go by the code's rule, which
        // leaves the "home" category out.
        assertEquals(4, grid.adapter!!.itemCount)
        val sections = menu.findViewById<RecyclerView>(ViewIds.subCategoriesList)
        assertEquals(1, sections.adapter!!.itemCount)
        assertEquals(2, sections.item(0).findViewById<RecyclerView>(ViewIds.sectionList).adapter!!.itemCount)
        // Section flags name the fixed tiles; cities and magazines come from the shipped lists.
        assertEquals("Headlines", menu.findViewById<TextView>(ViewIds.fixedCategory2Text).text.toString())
        assertEquals(4, menu.findViewById<RecyclerView>(ViewIds.highlightsList).adapter!!.itemCount)
        assertEquals(3, menu.findViewById<RecyclerView>(ViewIds.magazinesList).adapter!!.itemCount)

        // Grid position 1 is the sports category, so its list must ask for section=sports.
        grid.item(1).findViewById<View>(ViewIds.categoryLayout).performClick()
        val next = shadowOf(menu).nextStartedActivity
        assertEquals(ListingActivity::class.java.name, next.component!!.className)
        val list = Robolectric.buildActivity(ListingActivity::class.java, next).setup().get()
        TestApp.settle()
        assertEquals(3, list.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter!!.itemCount)
        // Requests are matched by their path prefix and the section parameter only, so the other
        // query parameters may be in any form.
        assertTrue(server.requests.any { it.startsWith("/api/article-list") && it.contains("section=sports") })

        // A city highlight lists that city's articles.
        menu.findViewById<RecyclerView>(ViewIds.highlightsList).item(1).findViewById<View>(ViewIds.cityItem).performClick()
        val city = Robolectric.buildActivity(ListingActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        TestApp.settle()
        assertEquals(2, city.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter!!.itemCount)
        assertTrue(server.requests.any { it.startsWith("/api/article-list") && it.contains("section=surat") })

        // A sub-category tile of a section row lists that sub-category's articles.
        sections.item(0).findViewById<RecyclerView>(ViewIds.sectionList).item(0).findViewById<View>(ViewIds.itemLayout).performClick()
        val sub = Robolectric.buildActivity(ListingActivity::class.java, shadowOf(menu).nextStartedActivity).setup().get()
        TestApp.settle()
        assertEquals(2, sub.findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter!!.itemCount)
        assertTrue(server.requests.any { it.startsWith("/api/article-list") && it.contains("section=ahmedabad") })

        // A fixed tile lists its section's feed, the recent-news tile the recent feed of the plus
        // section, a magazine its own plus feed, and the category-list icon every magazine article.
        assertEquals(5, listed(menu.tap(ViewIds.fixedCategory1Layout)))
        assertTrue(server.requests.any { it.startsWith("/api/top-stories/s1?page=1&section=top-stories") })
        assertEquals(4, listed(menu.tap(ViewIds.fixedCategory5Layout)))
        assertTrue(server.requests.any { it.startsWith("/api/article-list?s3&page=1&section=" + AppConfig.plusSlug) })
        // The first magazine opens its own feed under gs-plus with two rows, and the category-list
        // icon lists every magazine article from page 1.
        menu.findViewById<RecyclerView>(ViewIds.magazinesList).item(0).findViewById<View>(ViewIds.containerId).performClick()
        assertEquals(2, listed(shadowOf(menu).nextStartedActivity))
        assertTrue(server.requests.any { it.startsWith("/api/gs-plus/ravi-purti?page=") })
        assertEquals(4, listed(menu.tap(ViewIds.categoryListIcon)))
        assertTrue(server.requests.any { it.startsWith("/api/magazine/?page=1") })
    }

    @Test
    fun aGridTapAfterAListReachedPageTwoStartsAtPageOne() {
        val menu = openMenu()
        // The recent feed as the app opens it (14 articles, 10 a page), scrolled on to page 2.
        TestApp.recentFeedFromTheStart()
        // An empty intent opens the recent feed that the session above describes, and nextPage
        // must then ask for page 2.
        opened(Intent()).nextPage()
        assertTrue(server.requests.last().contains("page=2&"))

        // This tap comes after the recent feed reached page 2, yet the sports list must start from
        // page 1.
        menu.findViewById<RecyclerView>(ViewIds.categoryGrid).item(1).findViewById<View>(ViewIds.categoryLayout).performClick()
        val sports = opened(shadowOf(menu).nextStartedActivity)
        assertTrue(server.requests.last().contains("page=1&section=sports"))
        assertEquals(3, sports.rows())
        // Sports has three rows, all on page 1, so asking for page 2 adds none and the count stays
        // at 3.
        sports.nextPage()
        assertTrue(server.requests.last().contains("page=2&section=sports"))
        assertEquals(3, sports.rows())
    }

    @Test
    fun aMagazineListAfterAListThatEndedPagesOnWithoutRepeats() {
        val menu = openMenu()
        // A sub-category list scrolled to its end: its page 2 is empty.
        val sections = menu.findViewById<RecyclerView>(ViewIds.subCategoriesList)
        sections.item(0).findViewById<RecyclerView>(ViewIds.sectionList).item(0).findViewById<View>(ViewIds.itemLayout).performClick()
        opened(shadowOf(menu).nextStartedActivity).nextPage()
        assertTrue(server.requests.last().contains("page=2&section=ahmedabad"))

        // Clearing the log leaves only the magazine's requests to be counted.
        server.requests.clear()
        menu.findViewById<RecyclerView>(ViewIds.magazinesList).item(0).findViewById<View>(ViewIds.containerId).performClick()
        val magazine = opened(shadowOf(menu).nextStartedActivity)
        magazine.nextPage()
        // Takes the first query parameter of each magazine request. Exactly page=1 then page=2
        // shows that the empty page 2 of the list before neither skipped a page nor asked for one
        // twice.
        val pages = server.requests.filter { it.startsWith("/api/gs-plus/ravi-purti") }.map { it.substringAfter("?").substringBefore("&") }
        assertEquals(listOf("page=1", "page=2"), pages)
        // Still two rows after both pages, so no rows were appended twice.
        assertEquals(2, magazine.rows())
    }

    @Test
    fun eachIconAndAdOpensItsTarget() {
        val menu = openMenu()
        // The query is typed with spaces around it, and the search screen must receive it trimmed.
        menu.findViewById<TextView>(ViewIds.searchText).text = " rail "
        val search = menu.tap(ViewIds.searchIcon)
        assertEquals(Search_Activity::class.java.name, search.component!!.className)
        assertEquals("rail", search.getStringExtra(AppConstants.PrefKeys.extraSearchQuery()))
        assertEquals(VideoActivity::class.java.name, menu.tap(ViewIds.videosLayout).component!!.className)
        assertEquals(ListingVideoActivity::class.java.name, menu.tap(ViewIds.videoGalleriesLayout).component!!.className)
        assertEquals(ListingSlideShowActivity::class.java.name, menu.tap(ViewIds.slideShowsLayout).component!!.className)
        assertEquals(EPaperActivity::class.java.name, menu.tap(ViewIds.epaperLayout).component!!.className)
        assertEquals(SettingsActivity::class.java.name, menu.tap(ViewIds.settingsIcon).component!!.className)

        // Once the app data is in, the menu shows its top ad; a tap opens the ad's link.
        val again = Robolectric.buildActivity(CategoriesActivity::class.java, Intent()).setup().get()
        // The second menu is built after the first one's data arrived, which is why it can show
        // the ad without a settle.
        val ad = again.tap(ViewIds.imgAdView)
        assertEquals(Intent.ACTION_VIEW, ad.action)
        assertEquals("https://run.example/marathon", ad.dataString)
    }

    @Test
    fun enablingTheMenuIsKeptOnlyWhenTicked() {
        val first = openMenu()
        val promo = first.findViewById<View>(ViewIds.promoLayout)
        assertEquals(View.VISIBLE, promo.visibility)
        // Unticking the box before the tap opts out, so the promo hides at once.
        first.findViewById<CheckBox>(ViewIds.checkBox).isChecked = false
        first.findViewById<View>(ViewIds.menuEnableLayout).performClick()
        assertEquals(View.GONE, promo.visibility)

        // A new start of the app (menu state back to -1) shows the promo again: nothing was kept.
        AppConstants.PrefKeys.setMenuState(-1)
        val second = Robolectric.buildActivity(CategoriesActivity::class.java, Intent()).setup().get()
        assertEquals(View.VISIBLE, second.findViewById<View>(ViewIds.promoLayout).visibility)
        // This tap leaves the checkbox as the screen built it; the promo staying hidden on the
        // third screen shows that this choice was kept.
        second.findViewById<View>(ViewIds.menuEnableLayout).performClick()

        AppConstants.PrefKeys.setMenuState(-1)
        val third = Robolectric.buildActivity(CategoriesActivity::class.java, Intent()).setup().get()
        assertEquals(View.GONE, third.findViewById<View>(ViewIds.promoLayout).visibility)
    }

    @Test
    fun backOnceShowsTheHintAndTwiceExits() {
        val menu = openMenu()
        // The first back press only shows the exit hint; the second one finishes the activity.
        menu.onBackPressed()
        assertFalse(menu.isFinishing)
        assertEquals(menu.getString(R.string.click_back_toexit), ShadowToast.getTextOfLatestToast())
        menu.onBackPressed()
        assertTrue(menu.isFinishing)
    }

    @Test
    fun aCategoryRefreshKeepsOneGridSpacingAndARotationLeavesNoReceiverAfterPause() {
        TestApp.startUp()
        val screen = Robolectric.buildActivity(CategoriesActivity::class.java, Intent()).setup()
        TestApp.settle()
        val menu = screen.get()
        // Sends a broadcast with the action and extra that announce a finished category refresh.
        // The grid must still carry exactly one item decoration afterwards, not one more for each
        // refresh.
        menu.sendBroadcast(Intent("com.lanlatec.CategoryListService").putExtra("wscalledCategory", true))
        TestApp.settle()
        assertEquals(1, menu.findViewById<RecyclerView>(ViewIds.categoryGrid).itemDecorationCount)

        // Passing the current configuration runs the screen's rotation path. After the pause, no
        // receiver may remain registered whose class name starts with CategoriesActivity's name,
        // which covers its nested and anonymous classes too.
        menu.onConfigurationChanged(menu.resources.configuration)
        TestApp.settle()
        screen.pause()
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
            .none { it.broadcastReceiver.javaClass.name.startsWith(CategoriesActivity::class.java.name) })
    }
}
