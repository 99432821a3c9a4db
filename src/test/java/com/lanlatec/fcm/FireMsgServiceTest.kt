/*
 * Drives the push message service as the push host does and checks what it shows and what it
 * sends. deliver builds the service, hands it a data message and returns the one notification it
 * posted, after checking its channel name, title, body and collapsed layout. The message tests
 * then replay the notification's tap intent into the screen it names and check that the screen
 * asked the stub server for the item and shows it. The token test feeds push tokens to the service
 * and reads the device records the stub server keeps.
 */
package com.lanlatec.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.ads.AppConstants
import app.ads.PrefUtils
import app.ui.ViewIds
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanlatec.R
import com.lanlatec.TestApp
import com.lanlatec.core.AppController
import com.lanlatec.mobile.activity.HomeActivity
import com.lanlatec.mobile.activity.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FireMsgServiceTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    /**
     * The ClassRule starts one stub server for the whole class, so every test here talks to the
     * same instance.
     */
    private val server get() = stub.server

    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** An item of the stub's data set, as the server reads it (every data file's top-level keys). */
    private fun stubItem(key: String, index: Int): JsonObject {
        val data = JsonObject()
        // Merges the top-level keys of every .json file under stubs/server/data in file-name
        // order, so a key in a later file replaces the same key from an earlier one. If the
        // directory is missing, listFiles returns null and the !! throws.
        File("stubs/server/data").listFiles()!!.filter { it.name.endsWith(".json") }.sortedBy { it.name }
            .forEach { f -> JsonParser.parseString(f.readText()).asJsonObject.entrySet().forEach { data.add(it.key, it.value) } }
        // Throws if the key is absent or the index is past the end of that array.
        return data.getAsJsonArray(key)[index].asJsonObject
    }

    /** The push host hands the data message to the service and the one notification it posted comes back. */
    private fun deliver(data: Map<String, String>): Notification {
        TestApp.startUp()
        val service = Robolectric.buildService(FireMsgService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("push").setData(data).build())
        val manager = app.getSystemService(NotificationManager::class.java)
        // single fails the test when the service posted no notification or more than one.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(app.getString(R.string.app_name), manager.getNotificationChannel(notification.channelId).name)
        assertEquals(data["title"], notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(data["body"], notification.extras.getString(Notification.EXTRA_TEXT))
        // Inflates the notification's RemoteViews into a throwaway parent so that the title view
        // can be read like any laid-out view.
        val shown = notification.contentView.apply(app, FrameLayout(app))
        assertEquals(data["title"], shown.findViewById<TextView>(R.id.tvTitle).text.toString())
        return notification
    }

    @Test
    fun articleMessageShowsItsImageAndOpensTheArticle() {
        val article = stubItem("articles", 3)
        // The image URL points at the stub server, so the service's download is recorded there
        // under this path and can be checked below.
        val image = "/articles/" + article["articleUrl"].asString + ".jpg"
        val notification = deliver(
            mapOf(
                "title" to "Breaking", "body" to article["heading"].asString,
                "article_url" to article["articleUrl"].asString, "article_slug" to article["categorySlug"].asString,
                "image" to server.url() + image
            )
        )
        assertTrue(server.requests.contains(image))
        val big = notification.bigContentView.apply(app, FrameLayout(app))
        assertNotNull(big.findViewById<ImageView>(R.id.imgBigPicture).drawable)

        // savedIntent is the Intent that the PendingIntent wraps, so building an activity from it
        // replays a user's tap.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(HomeActivity::class.java.name, tap.component!!.className)
        val reader = Robolectric.buildActivity(HomeActivity::class.java, tap).setup().get()
        TestApp.settle()
        // The details path joins the message's article_slug and article_url, in that order.
        assertTrue(server.requests.contains("/api/article-details/${article["categorySlug"].asString}/${article["articleUrl"].asString}"))
        val page = reader.findViewById<WebView>(ViewIds.WV_NEWS_DETAIL)
        assertTrue(shadowOf(page).lastLoadDataWithBaseURL.data.contains(article["heading"].asString))
    }

    @Test
    fun videoMessageWithoutImageOpensTheReelsAtThatVideo() {
        val video = stubItem("videos", 1)
        val notification = deliver(
            mapOf(
                "title" to video["title"].asString, "body" to "Watch now",
                "video_url" to video["videoUrl"].asString, "video_slug" to video["slug"].asString
            )
        )
        // With no image in the message, the notification carries no expanded layout.
        assertNull(notification.bigContentView)

        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(VideoActivity::class.java.name, tap.component!!.className)
        val reels = Robolectric.buildActivity(VideoActivity::class.java, tap).setup().get()
        TestApp.settle()
        assertTrue(server.requests.any { it.startsWith("/api/video-list?url=" + video["videoUrl"].asString) })
        // The first page is found by the tag 0, and its title must be the message's video, which
        // shows that the reels start at that video.
        val first = reels.findViewById<ViewPager2>(ViewIds.videoPager).findViewWithTag<android.view.View>(0)
        assertEquals(video["title"].asString, first.findViewById<TextView>(R.id.tvNews).text.toString())
    }

    @Test
    fun newTokenIsSentOnceUnderThePushKeysAndLeavesTheAnalyticsIdAlone() {
        TestApp.startUp()
        AppController.rxRetrofit = null // the push service may start the app with no screen built
        // A known ANDROID_ID makes the stub's device record readable under a fixed key.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-7")
        // The analytics id is stored beforehand so the test can show that a token update does not
        // overwrite it.
        PrefUtils.putPrefString(app, AppConstants.PrefKeys.tokenKey, "instance-1", AppConstants.PrefKeys.prefName)
        val service = Robolectric.buildService(FireMsgService::class.java).create().get()
        service.onNewToken("push-token-A")
        TestApp.settle()
        assertEquals("push-token-A", server.devices["device-7"]!!["token"])
        assertEquals("instance-1", PrefUtils.getPrefString(app, AppConstants.PrefKeys.tokenKey, AppConstants.PrefKeys.prefName))

        // The same token again is not sent; a new one is.
        service.onNewToken("push-token-A")
        TestApp.settle()
        // After two deliveries of the same token, the stub has seen exactly one save-device-info
        // request.
        assertEquals(1, server.requests.count { it == "/api/save-device-info" })
        service.onNewToken("push-token-B")
        TestApp.settle()
        assertEquals("push-token-B", server.devices["device-7"]!!["token"])
    }
}
