package com.lanlatec

import android.Manifest
import android.os.Looper
import app.ads.AppConstants
import com.lanlatec.stub.NewsServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What every screen test does around the app: its start-up, and waiting for the stub's replies. */
object TestApp {
    /** The app's own start-up (AppController) runs before the first screen, as on a device. */
    fun startUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main thread until the stub server's replies and short delays have gone through. */
    fun settle() {
        repeat(40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(25)
        }
    }

    /** The session as the app starts it: the recent feed from page 1, no page known to be empty. */
    fun recentFeedFromTheStart() {
        val session = AppConstants.SessionState
        session.setRecentNews(true)
        session.setCategoryMode(false)
        session.setMagazineFlag(false)
        session.setCategoryId(AppConstants.DefaultCategories.defaultValue())
        session.setCurrentPage(1)
        session.setPreviousPage(0)
    }

    /** A test class's stub news server (its @ClassRule): started for the app, stopped after. */
    class StubServer : ExternalResource() {
        lateinit var server: NewsServer
            private set

        override fun before() {
            server = NewsServer.startForApp()
        }

        override fun after() = server.stop()
    }
}
