package com.lanlatec.mobile.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import app.ads.AppConstants
import app.ads.PrefUtils
import app.ui2.HomeActivity2
import com.lanlatec.R

/**
 * The notifications setting. On/off is stored under PrefKeys.notificationsKey, the preference
 * subscribeToTopics reads to subscribe to or unsubscribe from PrefKeys.topic.
 */
class SettingsActivity : HomeActivity2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // HomeActivity2.onCreate has already stored the first-launch default (on).
        val notificationsSwitch = findViewById<SwitchCompat>(R.id.notificationsSwitch)
        notificationsSwitch.isChecked = PrefUtils.getBoolean(
            this,
            AppConstants.PrefKeys.notificationsKey,
            AppConstants.PrefKeys.prefName
        )
        notificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            PrefUtils.putBoolean(
                this,
                AppConstants.PrefKeys.notificationsKey,
                isChecked,
                AppConstants.PrefKeys.prefName
            )
            subscribeToTopics()
        }

        findViewById<FrameLayout>(R.id.settingsBack).setOnClickListener { onBackPressed() }
    }
}
