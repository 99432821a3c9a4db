package com.lanlatec.mobile.activity

import android.content.Intent
import android.os.Bundle
import app.adapters.SlideShowListAdapter
import app.ads.AppConstants
import app.ads.AppUtils
import app.config.AppConfig
import app.model.GSSlideShow
import com.lanlatec.R

/**
 * The slide show list: one row per slide show (AppConfig.slideShowPath), with the app data's
 * custom ads at their list positions. A row opens SlideShowDetailActivity.
 */
class ListingSlideShowActivity : ListingFeedActivity() {

    private var fromDetail = false

    companion object {
        /**
         * The screen created last. SlideShowDetailActivity finishes it on its way to the menu;
         * reading it before any list screen exists throws.
         */
        lateinit var instance: ListingSlideShowActivity
    }

    override val layoutId = R.layout.activity_listing_slideshow
    override val feedPath: String get() = AppConfig.slideShowPath

    override fun onCreate(savedInstanceState: Bundle?) {
        instance = this
        // Set when a slide show opened by link goes back to this list.
        fromDetail = intent.getBooleanExtra(AppConstants.PrefKeys.fromDetailKey, false)
        super.onCreate(savedInstanceState)
    }

    override fun createAdapter() = SlideShowListAdapter(this, rows, typeface)

    override fun parseRows(responseString: String): List<Any>? {
        val slideShowResponse = gson.fromJson(responseString, GSSlideShow::class.java)
        if (slideShowResponse == null || slideShowResponse.code != AppConstants.ResponseCode.successCode()) return null
        return slideShowResponse.data.documents
    }

    /** Opens the slide show with the id and url that SlideShowDetailActivity reads. */
    fun openDetailSingle(id: Int, url: String) {
        val intent = Intent(this, SlideShowDetailActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("url", url)
        startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    override fun onBackPressed() {
        // Reached from a slide show link, no menu lies beneath this list, so the menu is opened.
        if (fromDetail && !AppUtils.isActivityRunning("com.lanlatec.mobile.activity.CategoriesActivity", this)) {
            startActivity(Intent(this, CategoriesActivity::class.java))
        }
        super.onBackPressed()
    }
}
