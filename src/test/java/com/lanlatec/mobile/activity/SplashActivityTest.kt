/*
 * Checks how the splash screen routes a launch against a shared stub server. Each test starts the
 * app, builds SplashActivity with an intent and reads the activity the splash started: the article
 * list for a plain start, the reader for a site link or an article notification, and the video
 * screen for a video notification. When the server reports a newer app version, the splash shows
 * an update dialog instead of moving on.
 */
package com.lanlatec.mobile.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    /**
     * The settle runs before returning, so the splash's start of the next screen has been recorded
     * when callers read it.
     */
    private fun launch(intent: Intent): Activity {
        TestApp.startUp()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        TestApp.settle()
        return splash
    }

    @Test
    fun plainStartOpensTheArticleListFilledFromTheServer() {
        val splash = launch(Intent())
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(ListingActivity::class.java.name, next.component!!.className)

        val list = Robolectric.buildActivity(ListingActivity::class.java, next).setup().get()
        TestApp.settle()
        val recycler = list.findViewById<RecyclerView>(app.ui.ViewIds.RECYCLER_VIEW)
        // At least 10 rows, loaded by a page-1 request to the article section endpoint.
        assertTrue(recycler.adapter!!.itemCount >= 10)
        assertTrue(server.requests.any { it.startsWith("/api/article-section") && it.contains("page=1") })
    }

    @Test
    fun siteArticleLinkOpensTheReaderWithItsSlugs() {
        // The path gives the category slug "sports" first and the article slug second.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/sports/home-side-wins-the-final-over"))
        val next = shadowOf(launch(link)).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertEquals("home-side-wins-the-final-over", next.getStringExtra(AppConstants.NotificationKeys.articleUrlKey))
        assertEquals("sports", next.getStringExtra(AppConstants.NotificationKeys.categorySlugKey))
    }

    @Test
    fun notificationsRouteToTheReaderOrTheVideos() {
        // The notification flag with article slugs routes to the reader.
        val article = Intent()
            .putExtra(AppConstants.PrefKeys.notificationFlagKey, true)
            .putExtra(AppConstants.NotificationKeys.articleUrlKey, "riverfront-walkway-reopens")
            .putExtra(AppConstants.NotificationKeys.categorySlugKey, "ahmedabad")
        val toReader = shadowOf(launch(article)).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, toReader.component!!.className)
        assertEquals("riverfront-walkway-reopens", toReader.getStringExtra(AppConstants.NotificationKeys.articleUrlKey))

        // A video notification routes to VideoActivity, with the URL passed on under
        // videoUrlExtra.
        val video = Intent()
            .putExtra(AppConstants.PrefKeys.notificationFlagKey, true)
            .putExtra(AppConstants.PrefKeys.videoUrlKey, "clips/final-over.mp4")
            .putExtra(AppConstants.PrefKeys.videoTitleKey, "final-over")
        val toVideos = shadowOf(launch(video)).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, toVideos.component!!.className)
        assertEquals("clips/final-over.mp4", toVideos.getStringExtra(AppConstants.PrefKeys.videoUrlExtra))
    }

    @Test
    fun newerServerVersionHoldsTheAppAtTheUpdateDialog() {
        // The server is shared by the class, so the finally block restores "5.1" to keep the other
        // tests from stopping at the dialog.
        server.setAppVersion("9.0")
        try {
            val splash = launch(Intent())
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // With the dialog showing, no next screen was started.
            assertEquals(null, shadowOf(splash).nextStartedActivity)

            dialog.findViewById<TextView>(R.id.txtUpdate).performClick()
            val store = shadowOf(splash).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            // The store link ends with the app's package name.
            assertTrue(store.data.toString().endsWith(splash.packageName))
        } finally {
            server.setAppVersion("5.1")
        }
    }
}
