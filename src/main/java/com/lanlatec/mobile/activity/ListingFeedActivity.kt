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
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils
import app.api.AdClickTracker
import app.model.AdArticleListItem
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
 * A list screen of one feed (the video galleries, the slide shows): its rows from one API path,
 * with the app data's custom ads at their list positions, the loader, no-data and offline panels
 * and a retry.
 */
abstract class ListingFeedActivity : HomeActivity2() {

    protected lateinit var typeface: Typeface
    /** The feed's rows and AdArticleListItem ads, in list order. */
    protected val rows = ArrayList<Any>()
    private var listAdapter: RecyclerView.Adapter<*>? = null
    private var userId = ""

    protected abstract val layoutId: Int
    protected abstract val feedPath: String
    protected abstract fun createAdapter(): RecyclerView.Adapter<*>
    /** The rows of a reply, or null when the code in its JSON is not the success code. */
    protected abstract fun parseRows(responseString: String): List<Any>?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        typeface = Typeface.createFromAsset(assets, resources.getString(R.string.hind_vadodara_font))
        userId = PrefUtils.getPrefString(this, AppConstants.userIdKey, AppConstants.prefFileName)
        initViews()
        loadRows()
    }

    private fun initViews() {
        val recyclerView = findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW)
        recyclerView.layoutManager = LinearLayoutManager(this)
        listAdapter = createAdapter()
        recyclerView.adapter = listAdapter
        findViewById<FrameLayout>(ViewIds.flBack).setOnClickListener { onBackPressed() }
        findViewById<TextViewCustom>(ViewIds.tvRetry).setOnClickListener { loadRows() }
    }

    private fun loadRows() {
        apiService?.callApi(feedPath)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createListCallback())
    }

    private fun createListCallback(): DisposableObserver<Response<ResponseBody>> {
        val callback = object : DisposableObserver<Response<ResponseBody>>() {
            override fun onStart() {
                super.onStart()
                findViewById<TextViewCustom>(ViewIds.tvNoData).visibility = View.GONE
                if (AppUtils.isNetworkAvailable(this@ListingFeedActivity)) {
                    findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(ViewIds.rlNoInternet).visibility = View.GONE
                } else {
                    findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.rlNoInternet).visibility = View.VISIBLE
                    MessageHelper.MessageDisplayer.show(this@ListingFeedActivity, getString(R.string.no_internet))
                }
            }

            override fun onNext(response: Response<ResponseBody>) {
                try {
                    // Both the HTTP status and the code in the JSON must be the success code.
                    if (response.code() == AppConstants.ResponseCode.successCode()) {
                        val responseString = String(response.body()!!.bytes(), Charsets.UTF_8)
                        val parsed = parseRows(responseString)
                        if (parsed != null) {
                            rows.clear()
                            rows.addAll(parsed)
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
                    if (rows.isEmpty()) View.VISIBLE else View.GONE
            }

            override fun onError(e: Throwable) {
                findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                // With nothing listed yet, the offline layout and its retry button are shown.
                if (rows.isEmpty()) {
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
                if (index in 0..rows.size) {
                    rows.add(index, ad)
                }
            }
    }

    /**
     * A custom ad was tapped: the ad click is logged with the ad's list index and its link opens
     * in the app that handles it. An empty link opens nothing.
     */
    fun openAdLink(link: String, listIndex: String) {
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
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
