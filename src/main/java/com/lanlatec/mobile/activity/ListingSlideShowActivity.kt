package com.lanlatec.mobile.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.SlideShowListAdapter
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils
import app.api.AdClickTracker
import app.config.AppConfig
import app.model.AdArticleListItem
import app.model.GSSlideShow
import app.ui.ViewIds
import app.ui2.HomeActivity2
import com.lanlatec.R
import com.lanlatec.customviews.TextViewCustom
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * The slide show list: one row per slide show (AppConfig.slideShowPath), with the app data's
 * custom ads at their list positions. A row opens SlideShowDetailActivity.
 */
class ListingSlideShowActivity : HomeActivity2() {

    private lateinit var typeface: Typeface
    /** Slide show documents and AdArticleListItem ads, in list order. */
    private val slideShows = ArrayList<Any>()
    private var listAdapter: SlideShowListAdapter? = null
    private var fromDetail = false
    private var userId = ""

    companion object {
        /**
         * The screen created last. SlideShowDetailActivity finishes it on its way to the menu;
         * reading it before any list screen exists throws.
         */
        lateinit var instance: ListingSlideShowActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_listing_slideshow)
        typeface = Typeface.createFromAsset(assets, resources.getString(R.string.hind_vadodara_font))
        userId = PrefUtils.getPrefString(this, AppConstants.userIdKey, AppConstants.prefFileName)
        // Set when a slide show opened by link goes back to this list.
        fromDetail = intent.getBooleanExtra(AppConstants.PrefKeys.fromDetailKey, false)
        initViews()
        loadSlideShows()
    }

    private fun initViews() {
        val recyclerView = findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW)
        recyclerView.layoutManager = LinearLayoutManager(this)
        listAdapter = SlideShowListAdapter(this, slideShows, typeface)
        recyclerView.adapter = listAdapter
        findViewById<FrameLayout>(ViewIds.flBack).setOnClickListener { onBackPressed() }
        findViewById<TextViewCustom>(ViewIds.tvRetry).setOnClickListener { loadSlideShows() }
    }

    private fun loadSlideShows() {
        apiService?.callApi(AppConfig.slideShowPath)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createListCallback())
    }

    private fun createListCallback(): DisposableObserver<Response<ResponseBody>> {
        val callback = object : DisposableObserver<Response<ResponseBody>>() {
            override fun onStart() {
                super.onStart()
                findViewById<TextViewCustom>(ViewIds.tvNoData).visibility = View.GONE
                if (AppUtils.isNetworkAvailable(this@ListingSlideShowActivity)) {
                    findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ViewIds.rlNoInternet).visibility = View.GONE
                } else {
                    findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.rlNoInternet).visibility = View.VISIBLE
                    MessageHelper.MessageDisplayer.show(this@ListingSlideShowActivity, getString(R.string.no_internet))
                }
            }

            override fun onNext(response: Response<ResponseBody>) {
                try {
                    // Both the HTTP status and the code in the JSON must be the success code.
                    if (response.code() == AppConstants.ResponseCode.successCode()) {
                        val responseString = String(response.body()!!.bytes(), Charsets.UTF_8)
                        val slideShowResponse = gson.fromJson(responseString, GSSlideShow::class.java)
                        if (slideShowResponse != null && slideShowResponse.code == AppConstants.ResponseCode.successCode()) {
                            slideShows.clear()
                            slideShows.addAll(slideShowResponse.data.documents)
                            insertCustomAds()
                            listAdapter?.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
                findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                findViewById<TextViewCustom>(ViewIds.tvNoData).visibility =
                    if (slideShows.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onError(e: Throwable) {
                findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                // With nothing listed yet, the offline layout and its retry button are shown.
                if (slideShows.isEmpty()) {
                    findViewById<RelativeLayout>(ViewIds.rlNoInternet).visibility = View.VISIBLE
                }
            }
        }
        AdClickTracker.track(callback)
        return callback
    }

    /**
     * Puts each custom ad of the saved app data at its list index, lowest index first, so every ad
     * ends up at the row its index names. An index that is not a number or lies past the end of
     * the list places nothing.
     */
    private fun insertCustomAds() {
        val ads = AppConstants.PrefKeys.getArticleAd()?.articleList ?: return
        ads.filter { it.listIndex.toIntOrNull() != null }
            .sortedBy { it.listIndex.toInt() }
            .forEach { ad: AdArticleListItem ->
                val index = ad.listIndex.toInt()
                if (index in 0..slideShows.size) {
                    slideShows.add(index, ad)
                }
            }
    }

    /** Opens the slide show with the id and url that SlideShowDetailActivity reads. */
    fun openDetailSingle(id: Int, url: String) {
        val intent = Intent(this, SlideShowDetailActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("url", url)
        startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * A custom ad was tapped: the ad click is logged with the ad's list index and its link opens
     * in the app that handles it. An empty link opens nothing.
     */
    fun shareUrl(link: String, listIndex: String) {
        val bundle = Bundle()
        bundle.putString(AppConstants.AnalyticsKeys.itemIdKey, listIndex)
        AppUtils.logAnalyticsEvent(firebaseAnalytics, bundle, AppConstants.AnalyticsKeys.adClickEvent, "", userId)
        if (link.isNotEmpty()) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    override fun onBackPressed() {
        // Reached from a slide show link, no menu lies beneath this list, so the menu is opened.
        if (fromDetail && !AppUtils.isActivityRunning("com.lanlatec.mobile.activity.CategoriesActivity", this)) {
            startActivity(Intent(this, CategoriesActivity::class.java))
        }
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
