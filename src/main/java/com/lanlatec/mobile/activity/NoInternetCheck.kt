/*
 * Makes app data loading depend on connectivity: with a network it calls AppUtils.fetchAppData,
 * and without one it shows a no-internet message.
 */
package com.lanlatec.mobile.activity

import app.ads.AppUtils
import app.ads.MessageHelper
import com.lanlatec.R

class NoInternetCheck(private val activity: ListingActivity) {
    fun check() {
        if (!AppUtils.isNetworkAvailable(activity)) {
            // The message is posted through runOnUiThread, so check() may also be called from a
            // background thread.
            activity.runOnUiThread { showNoInternetToast(activity) }
        } else {
            AppUtils.fetchAppData(activity)
        }
    }

    private fun showNoInternetToast(activity: ListingActivity) {
        MessageHelper.MessageDisplayer.show(activity, activity.getString(R.string.no_internet))
    }
}
