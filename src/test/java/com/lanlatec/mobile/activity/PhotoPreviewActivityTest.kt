/*
 * Opens HomeActivity with the article extras a notification carries, then picks the reader page at
 * position 0 and makes its web view report a finished page whose fragment is an image URL. That
 * report should start a photo screen, and the test builds PhotoPreviewActivity from the recorded
 * intent. It then checks that the stub server served the image and that tapping the photo shares a
 * link ending in news/<category slug>/<article slug>.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import app.ads.AppConstants
import app.epaper.NewsDetailFragment
import app.ui.ViewIds
import com.lanlatec.TestApp
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhotoPreviewActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    @Test
    fun imageFromTheReaderLoadsAndSharesTheArticleLink() {
        TestApp.startUp()
        val link = Intent()
            .putExtra(AppConstants.NotificationKeys.articleUrlKey, "riverfront-walkway-reopens")
            .putExtra(AppConstants.NotificationKeys.categorySlugKey, "ahmedabad")
        val reader = Robolectric.buildActivity(HomeActivity::class.java, link).setup().get()
        TestApp.settle()
        // first() throws if no NewsDetailFragment has position 0, so a missing reader page fails
        // the test here.
        val page = reader.supportFragmentManager.fragments.filterIsInstance<NewsDetailFragment>()
            .first { it.arguments!!.getInt("position") == 0 }.requireView()
        val web = page.findViewById<WebView>(ViewIds.WV_NEWS_DETAIL)
        val image = server.url() + "/articles/riverfront-walkway-reopens.jpg"
        web.loadUrl("about:blank#$image")
        // The client callback is called by hand with the same URL, which hands the reader the
        // image address after the '#'.
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank#$image")
        val toPhoto = shadowOf(reader).nextStartedActivity

        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, toPhoto).setup().get()
        TestApp.settle()
        assertTrue(server.requests.contains("/articles/riverfront-walkway-reopens.jpg"))

        preview.findViewById<View>(ViewIds.photoContainer).performClick()
        val share = shadowOf(preview).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Only the end of the link is checked, leaving its host and prefix free.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("news/ahmedabad/riverfront-walkway-reopens"))
    }
}
