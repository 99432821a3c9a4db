/*
 * Checks that the settings switch drives the notification topic subscription and that its state
 * survives a new screen. Each toggle is followed at once by a check of FirebaseMessaging's
 * subscribed topics, with no settle between them. Opening a second SettingsActivity shows whether
 * the switch state was kept rather than reset.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.messaging.FirebaseMessaging
import app.ads.AppConstants
import com.lanlatec.R
import com.lanlatec.TestApp
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    companion object {
        @ClassRule
        @JvmField
        val stub = TestApp.StubServer()
    }

    @Test
    fun notificationsSwitchUnsubscribesAndSubscribesTheTopicAndIsKept() {
        TestApp.startUp()
        val topic = AppConstants.PrefKeys.topic
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent()).setup().get()
        val switch = settings.findViewById<SwitchCompat>(R.id.notificationsSwitch)
        // First launch: notifications on and the topic subscribed.
        assertTrue(switch.isChecked)
        assertTrue(topic in FirebaseMessaging.getInstance().subscribedTopics)

        // This click turns the switch off, and the topic should be gone straight after it.
        switch.performClick()
        assertFalse(topic in FirebaseMessaging.getInstance().subscribedTopics)
        // The choice stays off when the screen opens again.
        val again = Robolectric.buildActivity(SettingsActivity::class.java, Intent()).setup().get()
        val switch2 = again.findViewById<SwitchCompat>(R.id.notificationsSwitch)
        assertFalse(switch2.isChecked)
        assertFalse(topic in FirebaseMessaging.getInstance().subscribedTopics)

        // Turning it on again subscribes the topic once more.
        switch2.performClick()
        assertTrue(topic in FirebaseMessaging.getInstance().subscribedTopics)
    }
}
