/*
 * Tests the e-paper edition screen for one city and date against the class-wide stub server. It
 * covers the page count in the pager and the thumbnail list, reading progress, share, download,
 * crop and expand, and a date change through the picker. Two helpers hold the share and download
 * checks and run on both the details screen and the expanded viewer. The expanded viewer is built
 * from the exact intent the details screen started. It is then rebuilt with a page list whose
 * first entry has no image name and whose second points at a path the stub does not serve.
 */
package com.lanlatec.mobile.activity

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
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
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class EPaperDetailsActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val today = LocalDate.now()

    /**
     * Idles the main looper two simulated seconds before clicking, so delayed posts have run, then
     * settles the work the click started.
     */
    private fun tap(activity: AppCompatActivity, id: Int) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(id).performClick()
        TestApp.settle()
    }

    /** Shares end in a chooser over the page written to the cache, offered through the FileProvider. */
    private fun assertSharedFromCache(activity: AppCompatActivity) {
        // Reads the next queued started intent, so it must be called straight after the share tap.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.lanlatec.provider", stream.authority)
        // A non-empty cached file shows the page bytes were written before the chooser was
        // offered.
        assertTrue(File(activity.cacheDir, "GS_EPaper.jpeg").length() > 0)
    }

    /** Downloads, once the storage/media permission is granted, land in Pictures. */
    private fun assertDownloads(activity: AppCompatActivity) {
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DailyNews")
        // A missing folder counts as zero files, so the first download and each later one
        // (details, then expand) must each add exactly one file.
        val before = saved.list()?.size ?: 0
        tap(activity, R.id.imgDownload)
        assertEquals(before + 1, saved.list()!!.size)
    }

    @Test
    fun anEditionShowsItsPagesByDateWithShareDownloadExpandAndCrop() {
        TestApp.startUp()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val fromList = Intent().putExtra(AppConstants.IntentKeys.extraEpaperId, "ep-ahmedabad")
            .putExtra(AppConstants.IntentKeys.extraDate, today.toString())
            .putExtra(AppConstants.IntentKeys.extraCityName, "Ahmedabad")
        val activity = Robolectric.buildActivity(EPaperDetailsActivity::class.java, fromList).setup().get()
        TestApp.settle()

        val pager = activity.findViewById<ViewPager2>(R.id.viewPagerImage)
        // The stub's edition for today has four pages, and the thumbnail list must show the same
        // four.
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.rvEpaper).adapter!!.itemCount)
        assertEquals("Ahmedabad", activity.findViewById<TextView>(R.id.tvCity).text.toString())
        pager.currentItem = 1
        TestApp.settle()
        // Index 1 is the second of four pages, and 2 of 4 is 50 percent.
        assertEquals(50, activity.findViewById<ProgressBar>(R.id.progress).progress)

        tap(activity, R.id.imgShare)
        assertSharedFromCache(activity)
        assertDownloads(activity)

        tap(activity, R.id.imgCrop)
        val crop = shadowOf(activity).nextStartedActivity
        assertEquals(EPaperInitCropActivity::class.java.name, crop.component!!.className)
        // The crop screen receives the URL of the page on screen: index 1 is page-2.jpg.
        assertTrue(crop.getStringExtra(AppConstants.IntentKeys.extraImageName)!!.endsWith("/ep-ahmedabad/$today/page-2.jpg"))

        tap(activity, R.id.imgExpand)
        val expandIntent = shadowOf(activity).nextStartedActivity
        assertEquals(EPaperExpandActivity::class.java.name, expandIntent.component!!.className)
        val expand = Robolectric.buildActivity(EPaperExpandActivity::class.java, expandIntent).setup().get()
        TestApp.settle()
        val pages = expand.findViewById<ViewPager2>(R.id.viewPagerImage)
        assertEquals(4, pages.adapter!!.itemCount)
        // The expanded viewer opens on the same page the details pager was showing.
        assertEquals(1, pages.currentItem)
        tap(expand, R.id.imgShare)
        assertSharedFromCache(expand)
        assertDownloads(expand)
        // a first page without an image name opens too; a page no longer on the server is not
        // reported as saved
        val gone = stub.server.url() + "/epaper/removed-page"
        // The pages travel as a JSON array string under pagesKey(); this one replaces the
        // edition's four pages with two.
        val unnamed = Intent(expandIntent).putExtra(AppConstants.ExtraKeys.pagesKey(), """[{"page_number":"1"},{"image_name":"$gone","page_number":"2"}]""")
        val removed = Robolectric.buildActivity(EPaperExpandActivity::class.java, unnamed).setup().get()
        assertEquals(2, removed.findViewById<ViewPager2>(R.id.viewPagerImage).adapter!!.itemCount)
        // Dialogs are counted before the tap, so a download of the removed page must open no new
        // dialog and must leave the loading spinner hidden.
        val dialogs = ShadowDialog.getShownDialogs().size
        tap(removed, R.id.imgDownload)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertEquals(View.GONE, removed.findViewById<View>(R.id.main_loadingProgress).visibility)

        // Another date reloads the edition, asked in the form the list uses (yyyy-MM-dd).
        tap(activity, R.id.imgCalendar)
        // The calendar tap must show a DatePickerDialog, otherwise this cast fails the test.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        val yesterday = today.minusDays(1)
        // DatePickerDialog months are zero-based, hence monthValue - 1.
        dialog.updateDate(yesterday.year, yesterday.monthValue - 1, yesterday.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.settle()
        // The stub serves three pages for yesterday, so a count of 3 shows the pager was reloaded
        // for the new date.
        assertEquals(3, pager.adapter!!.itemCount)
        // The label shows day and month padded to two digits, then the year: day 5 of month 3
        // gives "05-03-" followed by the year.
        assertEquals("%02d-%02d-%d".format(yesterday.dayOfMonth, yesterday.monthValue, yesterday.year),
            activity.findViewById<TextView>(R.id.tvDate).text.toString())
    }
}
