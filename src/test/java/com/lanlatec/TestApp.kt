package com.lanlatec

import android.Manifest
import android.os.Looper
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
}
