/*
 * Drives the e-paper crop screen under Robolectric against a stub HTTP server that a JUnit class
 * rule shares across the class. The single test builds the crop activity once per crop mode from
 * the same intent, checks that the page image was requested, then picks the mode, confirms, and
 * measures the bitmap shown in the result view. It then shares and downloads a 16:9 crop and
 * finally cancels a fresh screen. TestApp.startUp runs before any activity is built, and the
 * storage permissions are granted before any download is tapped.
 */
package com.lanlatec.mobile.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.ImageView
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
import java.io.File
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class EPaperCropTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    /**
     * Idles the main looper for two simulated seconds so that work posted with a delay of up to
     * two seconds has run before the click, then lets TestApp.settle finish whatever the click
     * started.
     */
    private fun tap(activity: Activity, id: Int) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.findViewById<View>(id).performClick()
        TestApp.settle()
    }

    @Test
    fun eachModeCropsThePageToItsFrameThenShareDownloadAndCancel() {
        TestApp.startUp()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val date = LocalDate.now().toString()
        // As EPaperDetailsActivity sends it for the second page.
        val fromDetails = Intent().putExtra(AppConstants.IntentKeys.extraCityName, "Ahmedabad")
            .putExtra(AppConstants.IntentKeys.extraImageName, "${server.url()}/epaper/ep-ahmedabad/$date/page-2.jpg")
            .putExtra(AppConstants.IntentKeys.extraDate, date)
            .putExtra(AppConstants.IntentKeys.extraSelectedPosition, 1)

        // Free keeps the whole page (the stub's pages are 64x48); the fixed modes give their aspect ratio.
        val modes = mapOf(R.id.llCropFree to 64.0 / 48, R.id.llCrop1_1 to 1.0, R.id.llCrop16_9 to 16.0 / 9, R.id.llCrop4_3 to 4.0 / 3)
        // Each mode gets a new activity built from the same intent, so one mode's crop cannot
        // carry into the next; mapOf keeps insertion order, so Free is checked first.
        for ((mode, ratio) in modes) {
            val crop = Robolectric.buildActivity(EPaperInitCropActivity::class.java, fromDetails).setup().get()
            TestApp.settle()
            assertTrue(server.requests.any { it.endsWith("/ep-ahmedabad/$date/page-2.jpg") })
            tap(crop, mode)
            tap(crop, R.id.btnDone)
            val result = crop.findViewById<ImageView>(R.id.finalImageView)
            assertEquals(View.VISIBLE, result.visibility)
            assertEquals(View.GONE, crop.findViewById<View>(R.id.cropImageView).visibility)
            val bitmap = (result.drawable as BitmapDrawable).bitmap
            // The ratio is compared within 0.05: for 16:9 (about 1.778), a 64x36 bitmap gives
            // 1.778 and passes, while an uncropped 64x48 bitmap gives 1.333 and fails.
            assertEquals(ratio, bitmap.width.toDouble() / bitmap.height, 0.05)
            // Free must also keep every pixel, 64 * 48 = 3072, so a page that was only scaled down
            // to the same ratio would still fail here.
            if (mode == R.id.llCropFree) assertEquals(64 * 48, bitmap.width * bitmap.height)
        }

        val crop = Robolectric.buildActivity(EPaperInitCropActivity::class.java, fromDetails).setup().get()
        TestApp.settle()
        tap(crop, R.id.llCrop16_9)
        tap(crop, R.id.btnDone)
        tap(crop, R.id.btnShare)
        // nextStartedActivity takes the next started intent off Robolectric's queue, so it has to
        // be read right after the Share tap, before anything else starts an activity.
        val chooser = shadowOf(crop).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("com.lanlatec.provider",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.authority)

        // Downloads land in a DailyNews folder under the public Pictures directory; exactly one
        // file is expected, so this check relies on that folder holding nothing before the tap.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DailyNews")
        assertEquals(View.VISIBLE, crop.findViewById<View>(R.id.imgDownload).visibility)
        tap(crop, R.id.imgDownload)
        assertEquals(1, saved.list()!!.size)

        // Cancel is tapped on a screen where no crop was confirmed, and the screen must still
        // finish with RESULT_OK rather than RESULT_CANCELED.
        val cancelled = Robolectric.buildActivity(EPaperInitCropActivity::class.java, fromDetails).setup().get()
        tap(cancelled, R.id.btnCancel)
        assertTrue(cancelled.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(cancelled).resultCode)
    }
}
