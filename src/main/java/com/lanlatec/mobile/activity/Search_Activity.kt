/*
 * Runs a search screen that fetches paged article results, mixes native ads and cross-promotion
 * items into them, and opens a tapped article in a separate screen. A search starts from the
 * keyboard search action, pull-to-refresh or the retry button, and goes through
 * fetchSearchResults. Its observer converts each article into an HTML document and appends it to
 * arraySearchResult, then onComplete calls updateResults, which builds the adapter and calls
 * insertAdsIntoResults to place ads into that same list. Scrolling near the end calls
 * loadNextPage, which advances Constants.SessionState.currentPage; resetSearch moves the page back
 * when a request yields nothing. Page counters, ad slot positions, ad pools and the list handed to
 * the article screen all live in Constants, so they are shared with other screens.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.PlaceholderAdapter
import app.adapters.SearchAdapter
import app.ads.AppUtils
import app.ads.Constants
import app.ads.Constants.AnalyticsKeys
import app.ads.MessageHelper
import app.ads.getPrefString
import app.ads.setPrefString
import app.config.AppConfig
import app.api.AdClickTracker
import app.ui.ViewIds
import app.ui2.HomeActivity2
import com.google.android.gms.ads.nativead.NativeAd
import com.lanlatec.R
import com.lanlatec.customviews.IconsTextView
import com.lanlatec.customviews.TextViewCustom
import app.model.ArticleItem
import app.model.SearchListItem
import app.model.SearchResponse
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Implements AdsLoadedListener so that native ads arriving after results are shown can still be
 * placed into the list through onAdsLoaded.
 */
class Search_Activity : HomeActivity2(), AppUtils.AdsLoadedListener {
    /**
     * Page number saved by loadNextPage before it advances. resetSearch and openArticle restore
     * Constants.SessionState.currentPage from it.
     */
    private var previousPage = 1
    private lateinit var llm: LinearLayoutManager
    private lateinit var edtSearch: EditText
    /**
     * Milliseconds before runnableSearch runs after a response. checkLoadingTimeout also uses it
     * to decide whether a newer response has arrived.
     */
    private val delayForRefresh = 1000L

    private var adapter: SearchAdapter? = null
    /**
     * elapsedRealtime of the last accepted fetch. fetchSearchResults compares it with
     * adRequestDelay to drop rapid repeat searches.
     */
    private var lastClickTime: Long = 0
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread here, so posted runnables touch views safely.
     */
    private var handler: Handler = Handler()
    /**
     * Wall-clock time of the latest onComplete. It is read only by checkLoadingTimeout.
     */
    private var lastResponseTime = 0L

    /**
     * Mixed list of ArticleItem, NativeAd and SearchListItem entries. It is passed to
     * SearchAdapter, and insertAdsIntoResults inserts into it in place before calling
     * notifyDataSetChanged.
     */
    private var arraySearchResult = ArrayList<Any>()
    /**
     * True while a next-page request is outstanding, which blocks further paging in onScrolled.
     * updateResults, onError and the offline branch of loadNextPage clear it.
     */
    private var isLoading = false
    private var canLoadMore = false
    /**
     * adsInsertedCount counts cross-promotion inserts. offsetForExtraAds counts native ads
     * inserted, which shift every later cross-promotion index by one each.
     */
    private var adsInsertedCount = 0
    private var offsetForExtraAds = 0
    /**
     * searchText is the raw box text at the last fetch. The editor action compares it to skip
     * repeat searches, and searchQuery is its trimmed, length-capped form sent to the API and
     * analytics.
     */
    private var searchText = ""
    private var searchQuery = ""
    private var analyticsAppInstanceId = ""
    /**
     * Minimum gap in milliseconds between two new searches.
     */
    private var adRequestDelay = 1000
    private var startSearchText = ""

    /**
     * Posted after each completed response to settle list visibility and hide the spinner.
     */
    private val runnableSearch: Runnable = Runnable {
        checkLoadingTimeout()
    }
    /**
     * Set to true by onActivityResult and onAdsLoaded.
     */
    private var refreshFeed = false


    companion object {
        /**
         * Static reference assigned in every onCreate, so it points at the most recently created
         * instance. Calling getInstance before any onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var searchActivity: Search_Activity

        fun getInstance(): Search_Activity {
            return searchActivity
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Loads each native ad pool on the IO dispatcher only when that pool is empty, so ads
        // already held in Constants from earlier screens are reused.
        lifecycleScope.launch(Dispatchers.IO) {
            if (Constants.nativeAds.isEmpty())
                AppUtils.loadNativeAdOne(this@Search_Activity)
            if (Constants.nativeAds2.isEmpty())
                AppUtils.loadNativeAdTwo(this@Search_Activity)
            if (Constants.nativeAds3.isEmpty())
                AppUtils.loadNativeAdThree(this@Search_Activity)
        }

        searchActivity = this
        setContentView(R.layout.activity_search)
        // Registers this screen so AppUtils can report when the ad loads started above have
        // finished.
        AppUtils.setAdsLoadedListener(this)
        initViews()

    }

    override fun onResume() {
        super.onResume()
        // Input is disabled during a new search. Re-enabling it here recovers the box after
        // returning from another screen while a request was in flight.
        edtSearch.isEnabled = true
        edtSearch.alpha = 1f
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            null,
            AnalyticsKeys.EVENT_SCREEN_VIEW,
            AnalyticsKeys.SOURCE_SEARCH,
            analyticsAppInstanceId
        )
    }


    private fun initViews() {
        analyticsAppInstanceId =
            getPrefString(this, Constants.PREF_ANALYTICS_VALUE, Constants.PREF_FILE_NAME)
        // Cross-promotion placement starts at index 5. Every reset path restores the same value.
        Constants.crossPromoPosition = 5
        // Empties the stored list of logged ad positions, so logAdPosition reports impressions
        // afresh each time this screen is created.
        setPrefString(
            this,
            Constants.PREF_LOGGED_ARTICLE_POS,
            "",
            Constants.PREF_FILE_NAME
        )
        edtSearch = findViewById(R.id.edtSearch)
        if (intent.extras != null) {
            // When extras exist they must carry EXTRA_SEARCH_TEXT, because the !! throws
            // otherwise. The text only fills the box here and does not start a search.
            startSearchText = intent.extras?.getString(Constants.EXTRA_SEARCH_TEXT)!!
            if (startSearchText.isNotEmpty())
                edtSearch.setText(startSearchText.trim())
        }

        edtSearch.requestFocus()

        llm = LinearLayoutManager(this)
        llm.orientation = RecyclerView.VERTICAL
        val mRecyclerView = findViewById<RecyclerView>(ViewIds.recyclerSearch)

        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.layoutManager = llm
        // Placeholder shown until updateResults attaches a SearchAdapter after the first non-empty
        // response.
        mRecyclerView.adapter = PlaceholderAdapter()
        mRecyclerView.itemAnimator = DefaultItemAnimator()

        val divider = DividerItemDecoration(
            mRecyclerView.context,
            DividerItemDecoration.VERTICAL
        )
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_horizontal)!!)
        mRecyclerView.addItemDecoration(divider)

        // Consumes only the IME search action. A query must be longer than one character and
        // differ from the last searched text. For example "a" or a repeat of the same text only
        // hides the keyboard, while "ab" fetches.
        edtSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val chkValue = edtSearch.text.toString()
                if (chkValue.length > 1 && searchText != chkValue) {
                    Log.e("SEARCH_TXT", "$searchText,$chkValue,${searchText != chkValue}")
                    hideKeyboard(this)
                    fetchSearchResults(false)
                } else
                    hideKeyboard(this)
                true
            } else
                false
        }

        // Typing re-enables pull-to-refresh, which the clear button and an empty-text refresh turn
        // off.
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty())
                    if (!findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isEnabled)
                        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isEnabled = true
            }

            override fun afterTextChanged(s: Editable) {

            }


        })

        findViewById<IconsTextView>(ViewIds.btnClear).setOnClickListener {
            edtSearch.setText("")
            findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isEnabled = false
        }

        // A refresh with an empty box starts no request and disables the refresh gesture until
        // text is typed again.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).setOnRefreshListener {
            if (edtSearch.text.toString().isNotEmpty()) {
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isEnabled = true
                fetchSearchResults(false)
            } else
                findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isEnabled = false
        }

        findViewById<FrameLayout>(ViewIds.btnBack).setOnClickListener { onBackPressed() }

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Paging is armed only by a user drag, so layout changes alone cannot trigger it.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    canLoadMore = true
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Upward scrolls never trigger paging.
                if (dy < 0)
                    return

                val visibleItemCount = recyclerView.childCount
                val totalItemCount = llm.itemCount
                val firstVisibleItemPosition = llm.findFirstVisibleItemPosition()

                synchronized(this) {
                    // Load the next page when not already loading, the user has scrolled
                    // and the list is near its end
                    if (!isLoading && totalItemCount - visibleItemCount <= firstVisibleItemPosition + 5 && canLoadMore) {
                        canLoadMore = false
                        if (AppUtils.isNetworkAvailable(this@Search_Activity)) {
                            loadNextPage()
                            // Set after loadNextPage returns. It stays true until updateResults or
                            // onError clears it, which blocks repeated page loads while one is
                            // pending.
                            isLoading = true
                        } else {
                            isLoading = false
                            MessageHelper.showMessage(
                                this@Search_Activity,
                                getString(R.string.no_internet)
                            )
                        }
                    }
                }
            }
        })

        findViewById<TextViewCustom>(ViewIds.btnRetry).setOnClickListener {

            // The button stays disabled for Constants.CLICK_DELAY, so repeated taps in that window
            // start no extra requests.
            it.setEnabled(false)

            Handler().postDelayed(Runnable {
                (findViewById<TextViewCustom>(ViewIds.btnRetry)).setEnabled(true)
            }, Constants.CLICK_DELAY)

            // Retry swaps the no-internet layout for the results layout only when a network is
            // available.
            if (AppUtils.isNetworkAvailable(this)) {
                showResultsLayout()
                fetchSearchResults(false)
            } else showEmptyLayout()
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Set for any returning activity. Only request code 100 with RESULT_OK and non-null data,
        // which is what openArticle starts, re-runs updateResults on the current list.
        refreshFeed = true
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (null != data) {
                    updateResults()
                }
            }
        }
    }

    private fun fetchSearchResults(isLoadNext: Boolean) {
        // Ignore new searches that come too quickly after the previous request
        if (!isLoadNext && SystemClock.elapsedRealtime() - lastClickTime < adRequestDelay) {
            return
        }
        // Next-page calls skip the debounce but still refresh the timestamp. With adRequestDelay
        // at 1000, a new search 600 ms after a page load is dropped.
        lastClickTime = SystemClock.elapsedRealtime()
        searchText = edtSearch.text.toString()
        // A new search resets paging to page 1 and the ad counters. It sets adapter to null so
        // updateResults builds a fresh adapter. Input stays disabled until onComplete, onError or
        // onResume re-enables it.
        if (!isLoadNext) {
            adsInsertedCount = 0
            Constants.crossPromoPosition = 5
            offsetForExtraAds = 0
            // A null adapter makes updateResults build a fresh SearchAdapter. The old results stay
            // in arraySearchResult until a successful response or resetSearch clears them.
            adapter = null
            Constants.SessionState.lastPage = 0
            Constants.SessionState.currentPage = 1
            findViewById<View>(ViewIds.progressLoadMore).visibility =
                View.GONE
            edtSearch.isEnabled = false
            edtSearch.alpha = 0.5f
        }

        // Caps the query at 15 characters after trimming. For example "  breaking news today "
        // becomes "breaking news t".
        searchQuery = if (searchText.trim().length > 15)
            searchText.trim().substring(0, 15)
        else
            searchText.trim()

        // Builds the request URL from the base, the URI-encoded query, the page parameter, the
        // current page and the suffix. When apiService is null, no request is made and none of the
        // observer callbacks run.
        val api = apiService?.getSearchResults(
            AppConfig.SEARCH_URL + Uri.encode(searchQuery) + Constants.CategoryState.PAGE_PARAM +
                    Constants.SessionState.currentPage + Constants.CategoryState.URL_SUFFIX
        )

        // The network call runs on io and results are handled on main. The observer is registered
        // so AdClickTracker.dispose can cancel it.
        api?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : DisposableObserver<Response<ResponseBody>>() {
                override fun onNext(response: Response<ResponseBody>) {
                    try {
                        // Any status other than Constants.HttpStatus.OK counts as no results and
                        // goes to resetSearch.
                        if (response.code() == Constants.HttpStatus.OK) {
                            // Reads the whole body into a string for Gson. Only an IOException
                            // from this read is caught below.
                            val json = String(response.body()!!.bytes())

                            val articleResponse =
                                gson.fromJson(json, SearchResponse::class.java)
                            if (articleResponse != null) {

                                // A missing data block and an empty article list are treated the
                                // same as a failed request.
                                if (!articleResponse.data?.articles
                                        .isNullOrEmpty()
                                ) {
                                    // For a new search the old results are cleared only now, after
                                    // a non-empty response, so they stay on screen while the
                                    // request is pending.
                                    if (!isLoadNext) {
                                        adsInsertedCount = 0
                                        Constants.crossPromoPosition = 5
                                        offsetForExtraAds = 0
                                        arraySearchResult.clear()
                                    }
                                    // Rewrites each article's content in place into an HTML
                                    // document that wraps its heading, two sub-headings and
                                    // original content. The adapter and the article screen later
                                    // receive this HTML rather than the raw content.
                                    for (iArticlesArrayPosition in 0 until articleResponse.data?.articles?.size!!) {
                                        val htmlContent =
                                            Constants.ContentTags.HTML_START +
                                                    (articleResponse.data?.articles
                                                        ?.get(iArticlesArrayPosition)
                                                        ?.heading) +
                                                    "</h3>\n\n<h4>\n" +
                                                    Constants.FONT_TAG +
                                                    (articleResponse.data?.articles
                                                        ?.get(iArticlesArrayPosition)
                                                        ?.subHeadingOne) +
                                                    "</font>\n</h4>\n<h4>\n" +
                                                    Constants.FONT_TAG +
                                                    (articleResponse.data?.articles
                                                        ?.get(iArticlesArrayPosition)?.subHeadingTwo) +
                                                    "</font>\n</h4>\n<div class=" +
                                                    "\"custom-table\"" +
                                                    "> " +
                                                    "<font color='#000000'>" +
                                                    (articleResponse.data?.articles
                                                        ?.get(iArticlesArrayPosition)?.content) +
                                                    "</font></div>\n" +
                                                    Constants.ContentTags.HTML_END

                                        articleResponse.data?.articles
                                            ?.get(iArticlesArrayPosition)?.content =
                                            htmlContent
                                        arraySearchResult.add(
                                            articleResponse.data?.articles?.get(iArticlesArrayPosition)!!
                                        )

                                        if (arraySearchResult.size > 6)
                                            Log.e("ARRAY_VALLLL", "${arraySearchResult[6]}")

                                    }

                                } else resetSearch(isLoadNext)
                            } else resetSearch(isLoadNext)
                        } else resetSearch(isLoadNext)
                    } catch (e: IOException) {
                        // The IOException is only printed. RxJava still delivers onComplete
                        // afterwards, which renders whatever the list already holds.
                        e.printStackTrace()
                    }
                }

                // Clears paging flags, unlocks the box, stops the refresh spinner and rolls the
                // page back through resetSearch. The no-internet layout appears only when nothing
                // is listed, so earlier pages stay visible after a failed page load.
                override fun onError(e: Throwable) {
                    isLoading = false
                    canLoadMore = false
                    showLoading(false)
                    edtSearch.isEnabled = true
                    edtSearch.alpha = 1f
                    findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh).isRefreshing = false
                    resetSearch(isLoadNext)
                    if (arraySearchResult.size == 0) {
                        showEmptyLayout()
                    }

                    e.printStackTrace()
                }

                // Unlocks input, stamps the response time, schedules checkLoadingTimeout, logs
                // analytics and only then renders through updateResults.
                override fun onComplete() {
                    canLoadMore = false
                    edtSearch.isEnabled = true
                    edtSearch.alpha = 1f
                    findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
                        .isRefreshing = false
                    lastResponseTime = System.currentTimeMillis()
                    // Each completion posts another runnable without removing earlier ones.
                    // checkLoadingTimeout skips the runs that a newer response has made stale.
                    handler.postDelayed(runnableSearch, delayForRefresh)
                    val bundle = Bundle()
                    bundle.putString(
                        AnalyticsKeys.PARAM_SEARCH_TERM,
                        searchQuery.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                    )
                    bundle.putString(
                        AnalyticsKeys.PARAM_SCREEN,
                        AnalyticsKeys.SCREEN_SEARCH
                    )
                    bundle.putString(
                        AnalyticsKeys.PARAM_SOURCE,
                        AnalyticsKeys.SOURCE_SEARCH
                    )
                    AppUtils.logAnalyticsEvent(
                        firebaseAnalytics,
                        null,
                        AnalyticsKeys.EVENT_SCREEN_VIEW,
                        AnalyticsKeys.SCREEN_SEARCH,
                        analyticsAppInstanceId
                    )
                    AppUtils.logAnalyticsEvent(
                        firebaseAnalytics,
                        bundle,
                        AnalyticsKeys.EVENT_SEARCH,
                        "",
                        analyticsAppInstanceId
                    )
                    updateResults()
                }

                // Runs when the observer subscribes, before the response arrives. A new search
                // shows the full-screen spinner unless the pull-to-refresh indicator is already
                // showing. A next-page load keeps the small progress view that loadNextPage made
                // visible.
                override fun onStart() {
                    super.onStart()
                    if (AppUtils.isNetworkAvailable(this@Search_Activity)) {
                        if (isLoadNext)
                            showLoading(false)
                        else {
                            showLoading(!findViewById<SwipeRefreshLayout>(
                                ViewIds.swipeRefresh
                            )
                                .isRefreshing)
                            findViewById<View>(ViewIds.progressLoadMore).visibility =
                                View.GONE
                        }
                    } else {
                        // Without a network, only the paging flags and the progress view are reset
                        // and a message shown. The subscription itself is not disposed here.
                        isLoading = false
                        canLoadMore = false
                        findViewById<View>(ViewIds.progressLoadMore).visibility =
                            View.GONE
                        MessageHelper.showMessage(
                            this@Search_Activity,
                            getString(R.string.no_internet)
                        )
                    }
                }
            }.also { AdClickTracker.add(it) })
    }

    /**
     * These two layouts are shown one at a time; showEmptyLayout is the inverse.
     */
    private fun showResultsLayout() {
        findViewById<RelativeLayout>(ViewIds.layoutNoInternet)
            .visibility = View.GONE
        findViewById<RelativeLayout>(ViewIds.layoutResults)
            .visibility = View.VISIBLE
    }

    private fun showEmptyLayout() {
        findViewById<RelativeLayout>(ViewIds.layoutNoInternet)
            .visibility = View.VISIBLE
        findViewById<RelativeLayout>(ViewIds.layoutResults)
            .visibility = View.GONE
    }

    /**
     * Acts only when at least 500 ms have passed since the last response. Example: response A at
     * t=0 schedules a run at t=1000, and response B arrives at t=700. At t=1000 the check is 1000
     * <= 700 + 1000 - 500 = 1200, so it does nothing and B's run at t=1700 settles the views.
     */
    private fun checkLoadingTimeout() {

        val currentTime = System.currentTimeMillis()
        if (currentTime <= (lastResponseTime + delayForRefresh - 500)) {
        } else {
            if (arraySearchResult.size > 0) {
                findViewById<RecyclerView>(ViewIds.recyclerSearch)
                    .visibility = (View.VISIBLE)
            } else
                findViewById<RecyclerView>(ViewIds.recyclerSearch)
                    .visibility = (View.GONE)

            showLoading(false)

        }
    }

    /**
     * Walks the list once and inserts native ads and cross-promotion items in place, then
     * refreshes the adapter. The range is fixed at the size when the loop starts, so items pushed
     * past that size by insertions are not visited in this pass.
     */
    private fun insertAdsIntoResults() {
        var resultArticlesPosition = Constants.firstNativeAdPosition

        for (i in 0 until arraySearchResult.size) {


            // Native ads go at firstNativeAdPosition and then every nativeAdInterval. A slot that
            // already holds a NativeAd is skipped but still advances the position, so re-running
            // over the same list does not stack ads at those slots.
            if (Constants.nativeAds.size > 0 &&
                resultArticlesPosition == i
            ) {

                if (arraySearchResult[resultArticlesPosition] !is NativeAd) {
                    // Reaching index 3 resets the three slot counters to 3, 13 and 23. With a
                    // first position of 3 and an interval of 10, index 3 takes an ad from
                    // nativeAds, 13 from nativeAds2 and 23 from nativeAds3. Each used slot then
                    // moves 30 further, so the next cycle is 33, 43, 53.
                    if (i == 3) {
                        Constants.nativeAdSlot1 = 3
                        Constants.nativeAdSlot2 = 13
                        Constants.nativeAdSlot3 = 23
                    }
                    val nativeAdsToInsert =
                        if (i == Constants.nativeAdSlot1) {
                            Constants.nativeAdSlot1 =
                                Constants.nativeAdSlot1 + 30
                            Constants.nativeAds
                        } else if (i == Constants.nativeAdSlot2) {

                            Constants.nativeAdSlot2 =
                                Constants.nativeAdSlot2 + 30

                            // The second and third pools fall back to nativeAds when empty. That
                            // fallback is non-empty because the outer check requires
                            // nativeAds.size > 0, so random() always has an index to pick.
                            if (Constants.nativeAds2.isEmpty())
                                Constants.nativeAds
                            else Constants.nativeAds2
                        } else {

                            Constants.nativeAdSlot3 =
                                Constants.nativeAdSlot3 + 30

                            if (Constants.nativeAds3.isEmpty())
                                Constants.nativeAds
                            else Constants.nativeAds3
                        }


                    arraySearchResult.add(
                        resultArticlesPosition,
                        nativeAdsToInsert[nativeAdsToInsert.indices.random()]
                    )
                    // Every native ad inserted pushes later cross-promotion indices one further,
                    // which the index test below adds back.
                    offsetForExtraAds += 1
                }
                resultArticlesPosition += Constants.nativeAdInterval
            }


            // Cross-promotion ads
            val adHomeItem = Constants.homeAdItem
            if (adHomeItem != null) {
                val customAds = adHomeItem.searchList
                // Cross-promotion runs only while crossPromoPosition is at most 30 and the loop is
                // at crossPromoPosition + offsetForExtraAds. With position 5 and two native ads
                // already inserted, that is index 7.
                if (customAds != null && customAds.size > 0
                    && i == (Constants.crossPromoPosition + offsetForExtraAds) &&
                    Constants.crossPromoPosition <= 30
                ) {
                    var adAdded = false
                    if (arraySearchResult.size >= Constants.crossPromoPosition)
                        if (arraySearchResult[Constants.crossPromoPosition + offsetForExtraAds] !is SearchListItem) {
                            for (insertAdPos in customAds.indices) {
                                // A custom ad qualifies when its numeric position is 0 to 3 below
                                // crossPromoPosition. For example, at position 5 an ad with
                                // position "3" gives 2 and is inserted, while one with "0" gives 5
                                // and is not. Integer.parseInt throws on a non-numeric position.
                                val crossPromoPlacement =
                                    Constants.crossPromoPosition - Integer.parseInt(
                                        customAds[insertAdPos].position
                                    )

                                if (crossPromoPlacement in 0..3) {
                                    Log.e(
                                        "CUSTOM_AD_POS",
                                        "${offsetForExtraAds},${Constants.crossPromoPosition + offsetForExtraAds},${Constants.crossPromoPosition},$adsInsertedCount"
                                    )
                                    arraySearchResult.add(
                                        Constants.crossPromoPosition + offsetForExtraAds,
                                        customAds[insertAdPos]
                                    )
                                    adsInsertedCount += 1
                                    adAdded = true
                                }
                            }
                        }
                    // Without an insert, the position moves down by 1 and then up by 6, a net step
                    // of 5. After an insert it moves 6, which covers the extra item.
                    if (!adAdded) {
                        Constants.crossPromoPosition =
                            Constants.crossPromoPosition - 1
                    }
                    Constants.crossPromoPosition =
                        Constants.crossPromoPosition + 6
                }
            }
        }

        // Does nothing while the adapter is null, which is the case before updateResults builds
        // one for the first non-empty response.
        adapter?.notifyDataSetChanged()
    }

    /**
     * Advances to the next page unless that page is recorded in lastPage as having no results.
     * Example: page 3 came back empty, so resetSearch set lastPage to 3 and moved back to 2. The
     * next scroll computes 3, matches lastPage, moves back to 2 and sends nothing.
     */
    private fun loadNextPage() {
        previousPage = Constants.SessionState.currentPage
        if (AppUtils.isNetworkAvailable(this)) {
            Constants.SessionState.currentPage = Constants.SessionState.currentPage + 1
            if (Constants.SessionState.lastPage != Constants.SessionState.currentPage) {
                findViewById<View>(ViewIds.progressLoadMore).visibility =
                    View.VISIBLE
                fetchSearchResults(true)
            } else Constants.SessionState.currentPage = previousPage
        } else {
            // Offline, the message shows once per page: the first attempt records the current page
            // in lastPage, and later attempts on the same page only restore the page number.
            if (Constants.SessionState.lastPage != Constants.SessionState.currentPage) {
                MessageHelper.showMessage(
                    this,
                    getString(R.string.no_internet)
                )
                Constants.SessionState.lastPage =
                    Constants.SessionState.currentPage
            } else
                Constants.SessionState.currentPage = previousPage
            isLoading = false
            findViewById<View>(ViewIds.progressLoadMore).visibility =
                View.GONE
        }
    }

    /**
     * Renders the current list. It builds the adapter only when it is null, which means a new
     * search, so later pages rely on the notifyDataSetChanged at the end of insertAdsIntoResults.
     * The "no results" text appears only when the box holds text.
     */
    private fun updateResults() {
        // The font is loaded from assets on every call and passed to a newly built adapter.
        val hindVadodara =
            Typeface.createFromAsset(assets, getString(R.string.hind_vadodara_font))

        if (arraySearchResult.size > 0) {

            findViewById<TextViewCustom>(ViewIds.txtNoResults)
                .visibility = View.GONE
            findViewById<RecyclerView>(
                ViewIds.recyclerSearch
            ).visibility = View.VISIBLE
            findViewById<View>(ViewIds.progressLoadMore).visibility = View.GONE

            // Null-heading articles are dropped before the adapter is built and before ads are
            // placed, so the ad slot indices count only kept items.
            removeInvalidItems()

            if (adapter == null) {
                adapter = SearchAdapter(
                    this,
                    arraySearchResult,
                    hindVadodara,
                    edtSearch.text.toString().trim()
                )
                findViewById<RecyclerView>(ViewIds.recyclerSearch).adapter = adapter
            }

        } else {
            val editText = edtSearch.text
            if (editText?.isNotEmpty() == true) {
                findViewById<RecyclerView>(
                    ViewIds.recyclerSearch
                ).visibility = View.GONE
                findViewById<View>(ViewIds.progressLoadMore).visibility = View.GONE
                findViewById<TextViewCustom>(ViewIds.txtNoResults)
                    .visibility = View.VISIBLE
            }
        }

        isLoading = false
        findViewById<View>(ViewIds.progressLoadMore).visibility =
            View.GONE


        updateEmptyState()
        showLoading(false)
        // Ads are placed last, after visibility and loading state are settled.
        insertAdsIntoResults()
    }

    private fun showLoading(status: Boolean) {
        (findViewById<AVLoadingIndicatorView>(ViewIds.loadingIndicator)).visibility =
            if (status) View.VISIBLE else View.GONE
    }

    /**
     * Runs ad insertion only when index 3 holds an article, that is, when the list is longer than
     * 3 and no item has been placed there yet.
     */
    override fun onAdsLoaded() {

        if (arraySearchResult.size > 3) {
            if (arraySearchResult[3] is ArticleItem) {
                refreshFeed = true
                insertAdsIntoResults()
            }
        }
    }

    /**
     * Logs a custom-ad click with the title cut to 100 characters, lowercased and with spaces and
     * hyphens turned into underscores. The link is opened with ACTION_VIEW only when it is
     * non-empty.
     */
    fun openAdLink(
        adLink: String,
        searchListItem: SearchListItem
    ) {
        val bundle = Bundle()

        bundle.putString(
            AnalyticsKeys.PARAM_SCREEN,
            AnalyticsKeys.SCREEN_SEARCH
        )

        searchListItem.title?.let {
            bundle.putString(
                AnalyticsKeys.PARAM_TITLE,
                it.substring(0, min(100, it.length)).lowercase(Locale.ROOT)
                    .replace(" ", "_")
                    .replace("-", "_").lowercase(Locale.getDefault())
            )
        }

        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            bundle,
            AnalyticsKeys.EVENT_CUSTOM_AD_CLICK, "", analyticsAppInstanceId
        )

        if (adLink.isNotEmpty()) {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(adLink))
            startActivity(browserIntent)
        }
    }

    /**
     * Logs a custom-ad impression once per pageIndex for each creation of this screen. Reported
     * indices accumulate in preferences as a comma-joined list, which initViews empties.
     */
    fun logAdPosition(pageIndex: String, customAd: SearchListItem) {
        var loggedArticlePos = getPrefString(
            this,
            Constants.PREF_LOGGED_ARTICLE_POS,
            Constants.PREF_FILE_NAME
        )

        if (!loggedArticlePos.contains(pageIndex)) {

            val bundle = Bundle()
            bundle.putString(
                AnalyticsKeys.PARAM_SCREEN,
                AnalyticsKeys.SCREEN_SEARCH
            )
            customAd.title?.let {
                bundle.putString(
                    AnalyticsKeys.PARAM_TITLE,
                    it.substring(0, min(100, it.length)).lowercase(Locale.ROOT)
                        .replace(" ", "_")
                        .replace("-", "_").lowercase(Locale.getDefault())
                )
            }
            AppUtils.logAnalyticsEvent(
                firebaseAnalytics,
                bundle,
                AnalyticsKeys.EVENT_CUSTOM_AD_IMPRESSION,
                "", analyticsAppInstanceId
            )
            loggedArticlePos =
                if (loggedArticlePos.isNotEmpty()) "$loggedArticlePos,$pageIndex" else pageIndex

            setPrefString(
                this,
                Constants.PREF_LOGGED_ARTICLE_POS,
                loggedArticlePos,
                Constants.PREF_FILE_NAME
            )

        }
    }

    /**
     * Rebuilds Constants.articlesList from the articles alone, logs an open event and starts the
     * article screen at the tapped article's index.
     */
    fun openArticle(
        searchText: String,
        position: Int,
        article: ArticleItem
    ) {
        // A page request still pending at this point has its page number rolled back to
        // previousPage.
        if (isLoading)
            Constants.SessionState.currentPage = previousPage


        var lastPosition = position

        Constants.articlesList.clear()

        // Position among articles only, skipping the ads placed before it
        var addCount = 0
        for (i in 0 until arraySearchResult.size) {
            // Example: the list is [article, article, ad, article] and the tapped position is 3.
            // One ad comes before index 3, so the position becomes 2, the third entry in
            // articlesList. The check runs before the item at i is counted, and after the
            // adjustment lastPosition is below i, so it cannot match again.
            if (i == lastPosition) lastPosition -= addCount
            if (arraySearchResult[i] is ArticleItem) {
                Constants.articlesList.add(
                    arraySearchResult[i] as ArticleItem
                )

            } else {
                addCount += 1
            }
        }
        val bundle = Bundle()

        article.categorySlug?.let {
            bundle.putString(
                AnalyticsKeys.PARAM_CATEGORY,
                it.replace(" ", "_")
                    .replace("-", "_").lowercase(Locale.getDefault())
            )
        }

        article.reporterName?.let {
            bundle.putString(
                AnalyticsKeys.PARAM_AUTHOR,
                it.substring(
                    0,
                    min(100, it.length)
                )
                    .replace(" ", "_")
                    .replace("-", "_").lowercase(Locale.getDefault())

            )
        }

        article.publishScheduleTime?.let {
            bundle.putString(
                AnalyticsKeys.PARAM_PUBLISH_DATE,
                AppUtils.formatDateDashed(it, getString(R.string.dateInputFormat))
            )
        }

        article.categories?.joinToString("|")?.let {
            bundle.putString(
                AnalyticsKeys.PARAM_SECTION,
                it.replace(" ", "_")
                    .replace("-", "_").lowercase(Locale.getDefault())
            )
        }

        // The title parameter is filled from the article URL, cut to 100 characters and normalised
        // like the other fields.
        article.articleUrl?.let {
            bundle.putString(
                AnalyticsKeys.PARAM_TITLE,
                it.substring(0, min(100, it.length)).lowercase(
                    Locale.ROOT
                ).replace(" ", "_")
                    .replace("-", "_").lowercase(Locale.getDefault())
            )
        }

        article.documentId?.let {
            bundle.putString(AnalyticsKeys.PARAM_ARTICLE_ID, it)
        }
        bundle.putString(
            AnalyticsKeys.PARAM_SCREEN,
            AnalyticsKeys.SCREEN_SEARCH
        )
        bundle.putString(
            AnalyticsKeys.PARAM_SOURCE,
            AnalyticsKeys.SOURCE_SEARCH
        )
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics, bundle,
            AnalyticsKeys.EVENT_ARTICLE_OPEN, "", analyticsAppInstanceId
        )
        // Disposes the observers tracked by AdClickTracker, including any search request still
        // pending, before leaving the screen.
        AdClickTracker.dispose()

        val intent = Intent(this, HomeActivitySearch::class.java)
        intent.putExtra(
            "searchText",
            searchText
        )

        intent.putExtra("position", lastPosition)
        // Request code 100 is the one onActivityResult checks before refreshing the list.
        startActivityForResult(intent, 100)
    }

    /**
     * Removes every null-title article. The list is walked from its end, so a removal doesn't
     * shift the items still to check.
     */
    fun removeInvalidItems() {
        if (arraySearchResult.size > 0)
            for (a in arraySearchResult.indices.reversed()) {
                if (arraySearchResult[a] is ArticleItem)
                    if ((arraySearchResult[a] as ArticleItem).heading == null) {
                        arraySearchResult.removeAt(a)
                    }
            }
    }

    /**
     * For a failed next page, it records the failed page in lastPage so loadNextPage will not
     * request it again. For a new search, it empties the list and ad counters and updates the
     * empty-state views. Both cases restore currentPage to previousPage.
     */
    fun resetSearch(isLoadNext: Boolean) {
        if (isLoadNext)
            Constants.SessionState.lastPage =
                Constants.SessionState.currentPage
        else {
            arraySearchResult.clear()

            adsInsertedCount = 0
            Constants.crossPromoPosition = 5
            offsetForExtraAds = 0
            updateEmptyState()
        }

        Constants.SessionState.currentPage = previousPage
    }

    /**
     * With an empty list and an empty box, the list and the "no results" text are both hidden. The
     * text appears only when a query has been typed.
     */
    fun updateEmptyState() {

        if (arraySearchResult.size > 0) {
            findViewById<RecyclerView>(
                ViewIds.recyclerSearch
            ).visibility = View.VISIBLE
            findViewById<View>(ViewIds.progressLoadMore).visibility = View.GONE
            findViewById<TextViewCustom>(ViewIds.txtNoResults)
                .visibility = View.GONE
        } else {
            findViewById<RecyclerView>(
                ViewIds.recyclerSearch
            ).visibility = View.GONE
            val editText = edtSearch.text
            if (editText?.isNotEmpty() == true) {
                findViewById<RecyclerView>(
                    ViewIds.recyclerSearch
                ).visibility = View.GONE
                findViewById<View>(ViewIds.progressLoadMore).visibility = View.GONE
                findViewById<TextViewCustom>(ViewIds.txtNoResults)
                    .visibility = View.VISIBLE
            }
        }
    }

    /**
     * Records search as the last source and returns the trimmed query to the caller under
     * EXTRA_SEARCH_TEXT with RESULT_OK before finishing.
     */
    override fun onBackPressed() {
        setPrefString(
            this,
            AnalyticsKeys.PREF_LAST_SOURCE,
            AnalyticsKeys.SOURCE_SEARCH,
            Constants.PREF_FILE_NAME
        )

        val intent = Intent(this, CategoriesActivity::class.java)
        intent.putExtra(
            Constants.EXTRA_SEARCH_TEXT,
            edtSearch.text.toString().trim()
        )
        setResult(RESULT_OK, intent)
        hideKeyboard(this)
        finish()

    }
}
