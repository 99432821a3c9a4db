/*
 * Opens the e-paper screen against the stub server and checks its edition tabs, lists, date picker
 * and icons. tab selects a page of the ViewPager2, lets it settle and returns the view of the
 * fragment that FragmentStateAdapter tags with "f" and the item id, here the position; rows counts
 * the items in that page's list. One test walks through the checks in order, because the
 * date-picker step reloads the editions that its later assertions read.
 */
package com.lanlatec.mobile.activity

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ads.AppConstants
import app.ads.Constants
import app.epaper.EPaperListFragment
import com.google.android.material.tabs.TabLayout
import com.lanlatec.R
import com.lanlatec.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class EPaperActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    private fun open(): EPaperActivity {
        TestApp.startUp()
        val activity = Robolectric.buildActivity(EPaperActivity::class.java, Intent()).setup().get()
        TestApp.settle()
        return activity
    }

    /** The page of the given tab, shown. */
    private fun tab(activity: EPaperActivity, position: Int): View {
        activity.findViewById<ViewPager2>(R.id.viewPager).currentItem = position
        TestApp.settle()
        // The !! and requireView throw when the fragment for that position has not been created,
        // or has no view yet.
        return activity.supportFragmentManager.findFragmentByTag("f$position")!!.requireView()
    }

    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount

    @Test
    fun newestEditionsByTabAndATapOpensThatEdition() {
        val activity = open()
        val today = LocalDate.now().toString()
        // Matched by the path's ending, so whatever prefix the base URL adds does not matter.
        assertTrue(server.requests.any { it.endsWith("/ws/v1/epaper-home") })
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(3, tabs.tabCount)

        val main = tab(activity, 0)
        assertEquals(2, rows(main))
        // The list shows the date as a two-digit day and month and then the year, so day 5 of
        // month 3 reads 05-03 followed by the year.
        assertEquals(LocalDate.now().let { "%02d-%02d-%d".format(it.dayOfMonth, it.monthValue, it.year) },
            main.findViewById<TextView>(R.id.tvDate).text.toString())
        assertEquals(1, rows(tab(activity, 1)))
        val magazines = tab(activity, 2)
        assertEquals(View.VISIBLE, magazines.findViewById<View>(R.id.clNoData).visibility)
        assertEquals(activity.getString(R.string.no_data_magazines), magazines.findViewById<TextView>(R.id.tvNoData).text.toString())

        val recycler = tab(activity, 0).findViewById<RecyclerView>(R.id.recyclerView)
        // Position 1 of the main tab is the Surat edition; its tap must pass the edition id,
        // today's date in ISO form (LocalDate.toString) and the city name.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val details = shadowOf(activity).nextStartedActivity
        assertEquals(EPaperDetailsActivity::class.java.name, details.component!!.className)
        assertEquals("ep-surat", details.getStringExtra(AppConstants.IntentKeys.extraEpaperId))
        assertEquals(today, details.getStringExtra(AppConstants.IntentKeys.extraDate))
        assertEquals("Surat", details.getStringExtra(AppConstants.IntentKeys.extraCityName))
        // Runs here so that the reload it triggers is checked on this same screen, before the icon
        // taps start other activities.
        datePickerOffersTheLastSevenDaysAndReloadsTheEditions(activity)

        activity.findViewById<View>(R.id.ivSearch).performClick()
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(Search_Activity::class.java.name, search.component!!.className)
        assertTrue(search.hasExtra(Constants.EXTRA_SEARCH_TEXT))
        activity.findViewById<View>(R.id.ivListingMenu).performClick()
        assertEquals(CategoriesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // a page made without edition data (newInstance allows it) still shows
        val empty = EPaperListFragment.newInstance(null, 0)
        activity.supportFragmentManager.beginTransaction().add(empty, "empty").commitNow()
        assertNotNull(empty.view)
    }

    private fun datePickerOffersTheLastSevenDaysAndReloadsTheEditions(activity: EPaperActivity) {
        // The calendar is opened from the magazines tab, which at this point shows no data.
        tab(activity, 2).findViewById<View>(R.id.llCalendar).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val zone = ZoneId.systemDefault()
        // The picker keeps its limits in epoch milliseconds; converting them in the system zone
        // gives calendar days. The window is seven days: today minus 6 through today.
        val first = java.time.Instant.ofEpochMilli(dialog.datePicker.minDate).atZone(zone).toLocalDate()
        val last = java.time.Instant.ofEpochMilli(dialog.datePicker.maxDate).atZone(zone).toLocalDate()
        assertEquals(LocalDate.now().minusDays(6), first)
        assertEquals(LocalDate.now(), last)

        val yesterday = LocalDate.now().minusDays(1)
        // DatePickerDialog counts months from zero, hence the minus 1.
        dialog.updateDate(yesterday.year, yesterday.monthValue - 1, yesterday.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle()
        // Confirming a date fetches epaper-home a second time. The magazines tab then has one row
        // with its no-data panel gone, and the main tab has one row instead of two.
        assertTrue(server.requests.count { it.endsWith("/ws/v1/epaper-home") } == 2)
        val magazines = tab(activity, 2)
        assertEquals(1, rows(magazines))
        assertEquals(View.GONE, magazines.findViewById<View>(R.id.clNoData).visibility)
        assertEquals(1, rows(tab(activity, 0)))
    }
}
