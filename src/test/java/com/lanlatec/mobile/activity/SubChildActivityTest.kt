/*
 * Tests SubChildActivity, which opens an article from its category and article slugs. It fetches
 * the article details, shows them as HTML in a web view, shares the article link and handles links
 * and images from the page. The web view client's callbacks are called by hand to act as page
 * events. setOnline replaces the connectivity manager's active network, so the offline test can
 * show the retry panel and then load once online.
 */
package com.lanlatec.mobile.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import app.ads.AppConstants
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
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class SubChildActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    private val server get() = stub.server

    /** The extras the reader sends for a link to another article of the site. */
    private val link = Intent()
        .putExtra(AppConstants.articleUrlKey, "home-side-wins-the-final-over")
        .putExtra(AppConstants.articleSlugKey, "sports")

    /**
     * Online means a connected Wi-Fi NetworkInfo and offline means none. The change is made on the
     * application's connectivity manager, which the activity then reads.
     */
    private fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(
            if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            else null
        )
    }

    @Test
    fun articleBySlugsShowsSharesAndOpensItsImage() {
        TestApp.startUp()
        val article = Robolectric.buildActivity(SubChildActivity::class.java, link).setup().get()
        TestApp.settle()
        // The details request path is the category slug, then the article slug.
        assertTrue(server.requests.contains("/api/article-details/sports/home-side-wins-the-final-over"))
        val web = article.findViewById<WebView>(R.id.wvNewsDetail)
        // The article is given to the web view as HTML with a base URL, so the text is read from
        // that call.
        val html = shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("Home side wins the final over"))
        assertTrue(html.contains("Sports: the main points"))

        article.findViewById<View>(R.id.ivMainShare).performClick()
        val share = shadowOf(article).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("news/sports/home-side-wins-the-final-over"))

        // a link to another site opens in the browser, not in the article's web view
        web.loadUrl("about:blank")
        // Returning true tells the web view not to load the URL itself, and the activity opened it
        // with a VIEW intent instead.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://other.example/page"))
        assertEquals("https://other.example/page", shadowOf(article).nextStartedActivity.dataString)

        val image = server.url() + "/articles/home-side-wins-the-final-over.jpg"
        web.loadUrl("about:blank#$image")
        // As in the reader, a page whose fragment is an image URL makes the article open the photo
        // screen with that URL.
        shadowOf(web).webViewClient.onPageFinished(web, "about:blank#$image")
        val toPhoto = shadowOf(article).nextStartedActivity
        assertEquals(PhotoPreviewActivity::class.java.name, toPhoto.component!!.className)
        assertEquals(image, toPhoto.getStringExtra("image"))
        // a volume key leaves the article open
        val keys = ReflectionHelpers.getField<View.OnKeyListener>(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener")
        // False means the key was not consumed.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)))
        assertFalse(article.isFinishing)
        val preview = Robolectric.buildActivity(PhotoPreviewActivity::class.java, toPhoto).setup().get()
        preview.findViewById<View>(ViewIds.photoContainer).performClick()
        val shared = shadowOf(preview).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The photo screen shares the article's link, not the image's.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("news/sports/home-side-wins-the-final-over"))
    }

    @Test
    fun offlineShowsTheRetryPanelAndRetryLoadsOnceOnline() {
        TestApp.startUp()
        // Set before the build, so the first load already sees no network.
        setOnline(false)
        val article = Robolectric.buildActivity(SubChildActivity::class.java, link).setup().get()
        TestApp.settle()
        assertEquals(View.VISIBLE, article.findViewById<View>(R.id.relHomeNoInternetConnection).visibility)

        setOnline(true)
        // The retry runs only after the network is back, and the panel should hide once the
        // article has loaded.
        article.findViewById<View>(R.id.tvTryAgain).performClick()
        TestApp.settle()
        assertEquals(View.GONE, article.findViewById<View>(R.id.relHomeNoInternetConnection).visibility)
        assertTrue(shadowOf(article.findViewById<WebView>(R.id.wvNewsDetail)).lastLoadDataWithBaseURL.data
            .contains("Home side wins the final over"))
    }
}
