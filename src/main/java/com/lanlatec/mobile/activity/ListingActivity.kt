/*
 * Shows a scrolling list of news articles for the current feed and opens a detail screen for a
 * tapped article. The feed is either ArticleItem entries from the recent or category feed or
 * DocumentsItem entries from the GS feed, with native and custom ads mixed in. onResume runs
 * handleIntentExtras, which calls loadNews; loadNews either reuses the list already in memory or
 * calls fetchRecentNews, fetchNewsByUrl or fetchCategoryNews, whose RxJava observer from
 * createResponseCallback appends parsed items in onNext and calls insertAds in onComplete.
 * insertAds places the ads, then updateUi binds the adapter and writes an ads-free JSON copy to
 * preferences, which loadCachedData and showFallbackState read back when offline. Paging and
 * refresh are coordinated through the global AppConstants.SessionState and the fields pageIndex,
 * isRefreshing and loadingMore, and the article-only list travels to and from the detail screen
 * through AppConstants.PrefKeys.
 */
package com.lanlatec.mobile.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapters.MixedListAdapter
import app.adapters.NewsListAdapter
import app.adapters.PlaceholderAdapter
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils
import app.config.AppConfig
import app.model.AdArticleListItem
import app.model.ArticleItem
import app.model.DocumentsItem
import app.model.GSPlusResponse
import app.model.NewsResponse
import app.api.AdClickTracker
import app.ui.ViewIds
import app.ui2.HomeActivity2
import com.google.android.gms.ads.nativead.NativeAd
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanlatec.R
import com.lanlatec.customviews.TextViewCustom
import com.wang.avi.AVLoadingIndicatorView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import kotlin.random.Random

/**
 * Acts as its own click listener for the views wired in setupListeners and as the
 * AdsLoadedListener registered in onCreate, so onAdsLoaded can place ads into a list that loaded
 * before the ad feeds arrived.
 */
class ListingActivity : HomeActivity2(), View.OnClickListener, AppUtils.AdsLoadedListener {
    /**
     * Set when removeNullRecentItems drops a heading-less end marker. openRecentArticle then
     * appends an empty ArticleItem to the list handed to the detail screen and clears this
     * flag.
     */
    private var pendingPlaceholder = false
    /**
     * Set to true by openRecentArticle and openGsArticle and back to false at the start of
     * updateUi.
     */
    private var dataLoaded = false
    /**
     * Number of native ads insertAdsInLoadedNews has added since the last reset in
     * onActivityResult or refreshList. Custom ad positions are shifted by it, because every native
     * ad inserted earlier pushes later items down one place.
     */
    private var nativeAdCount = 0
    /**
     * Counts custom ads inserted since the last reset; it appears only in the CUSTOM_AD_POS log
     * line.
     */
    private var customAdCount = 0
    /**
     * Set in onStart when it shows the full-screen loading indicator for an initial load, and
     * checked by onComplete before hiding it; nothing in this class sets it back to false.
     */
    private var loaderVisible = false
    /**
     * Registered in handleIntentExtras on every onResume and unregistered in onPause, so the two
     * calls stay paired; onCreate must create it before the first onResume.
     */
    private lateinit var sectionsReceiver: ListingActivity.SectionsReceiver
    /**
     * Read from the launch intent in handleIntentExtras or from the detail screen's result, sent
     * back to the detail screen by both open methods, and cleared by refreshList. fromDetail below
     * follows the same path.
     */
    private var fromHome = false
    /**
     * Set by retryLoad and cleared by SectionsReceiver, which calls loadNews once when its
     * broadcast arrives while this is true.
     */
    private var retryInProgress = false
    private var fromDetail = false
    /**
     * Cleared before each request and by refreshList, and set to true when onNext receives a
     * non-empty page. During a refresh or next page, onError shows the no-internet message only
     * while this is still false.
     */
    private var hasMoreArticles = false
    /**
     * Created once by updateUi around recentArticles and only notified afterwards; null until
     * updateUi first binds the non-GS feed. gsAdapter below does the same for gsArticles.
     */
    private var recentAdapter: MixedListAdapter? = null
    private var gsAdapter: NewsListAdapter? = null
    /**
     * Becomes true when the user starts dragging the list, and is cleared when the scroll listener
     * starts a page load or a request finishes, so one drag can trigger at most one page request.
     */
    private var loadingMore = false
    /**
     * True while a pull-to-refresh, a next-page load or the rebuild after the detail screen is in
     * progress. The scroll listener starts no page load while it is set; updateUi, onComplete and
     * onError clear it.
     */
    private var isRefreshing = false
    /**
     * Vertical manager for the recycler view, created in initViews; onActivityResult scrolls it to
     * the article the reader stopped at.
     */
    lateinit var layoutManager: LinearLayoutManager
    private var firstAdIndex = 0
    /**
     * This instance between onCreate and onDestroy, and null afterwards; returned by
     * getCurrentActivity.
     */
    private var currentActivity: Activity? = null
    /**
     * Read from preferences once in onCreate and passed as the last argument of every analytics
     * event logged here.
     */
    private var sourceScreen = ""
    private var pageSize = 6
    /**
     * Items of the non-GS feed as the adapter shows them: ArticleItem entries with native ads and
     * AdArticleListItem entries placed between them. loadCachedData may replace the list object;
     * every other method changes it in place.
     */
    private var recentArticles = ArrayList<Any>()
    /**
     * The GS counterpart of recentArticles, holding DocumentsItem entries and ads.
     */
    private var gsArticles = ArrayList<Any>()
    /**
     * Article URL taken from the launch intent or from the detail screen's result, and passed on
     * to the detail screen as an extra.
     */
    private var articleUrl = ""

    companion object {
        /**
         * Holds the most recently created instance; onCreate assigns it and nothing here clears
         * it.
         */
        lateinit var listingActivity: ListingActivity

        /**
         * Reads the lateinit property directly, so a call made before any instance has run
         * onCreate throws UninitializedPropertyAccessException.
         */
        fun requireInstance(): ListingActivity = listingActivity
    }

    /**
     * categoryName and the four values below it come from the detail screen's result in
     * onActivityResult and are sent back unchanged in the intent built by openRecentArticle and
     * openGsArticle.
     */
    private var categoryName = ""
    private var subCategoryName = ""
    private var sectionName = ""
    private var searchKeyword = ""
    private var languageName = ""
    /**
     * The page to fall back to. loadNextPage stores the current page here before incrementing it,
     * and the callbacks write it back into SessionState when a page comes back empty or fails.
     * Example: with current page 2, loadNextPage keeps 2 here and requests page 3; an empty page 3
     * restores current page 2.
     */
    private var pageIndex = 1
    /**
     * Copies of the session's category, subcategory and section values, taken before category
     * requests; outside category mode loadNews writes subCategoryUrl and sectionUrl back into the
     * session.
     */
    private var categoryUrl = ""
    private var subCategoryUrl: String
    private var sectionUrl: String

    /**
     * Defaults used until initViews finds a matching entry in the default category list.
     */
    init {
        subCategoryUrl = AppConstants.DefaultCategories.defaultSubCategoryUrl()
        sectionUrl = AppConstants.DefaultCategories.defaultSectionUrl()
    }

    /**
     * Category or section key read back from preferences to decide whether a cached list belongs
     * to the current selection; updateUi writes this key.
     */
    private var savedCategory = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The three native ad feeds and the article ad are requested on an IO coroutine only while
        // still empty, so a screen created after they arrived does not ask again; the article ad
        // fetch runs in its own coroutine, alongside the rest.
        lifecycleScope.launch(Dispatchers.IO) {
            if (AppConstants.PrefKeys.nativeAds1().isEmpty()) {
                AppUtils.loadNativeAdOne(this@ListingActivity)
            }
            if (AppConstants.PrefKeys.nativeAds2().isEmpty()) {
                AppUtils.loadNativeAdTwo(this@ListingActivity)
            }
            if (AppConstants.PrefKeys.nativeAds3().isEmpty()) {
                AppUtils.loadNativeAdThree(this@ListingActivity)
            }
            if (AppConstants.PrefKeys.getArticleAd() == null) {
                lifecycleScope.launch(Dispatchers.IO) {
                    AppUtils.fetchAppData(this@ListingActivity)
                }
            }
        }
        currentActivity = this
        listingActivity = this
        setContentView(R.layout.activity_listing)
        sourceScreen = PrefUtils.getPrefString(
            this,
            AppConstants.PrefKeys.sourceScreenKey(),
            AppConstants.PrefKeys.prefFileName()
        )
        // Registers this screen so onAdsLoaded runs when ads arrive.
        AppUtils.setAdsLoadedListener(this)
        // Must exist before onResume registers it and onPause unregisters it.
        sectionsReceiver = SectionsReceiver()
        retryInProgress = false
        // firstAdIndex is only written here. insertAdsInLoadedNews reads firstAdIndex() itself
        // each time it runs.
        firstAdIndex = AppConstants.PrefKeys.firstAdIndex()
        // initViews calls findViewById, so it has to follow setContentView; it also reads the
        // offline cache.
        initViews()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The detail button opens without a tapped article, so the open methods log the
            // list-open event instead of article details.
            R.id.ivLisitingToDetailScreen -> {
                if (AppConstants.SessionState.isGsSource()) {
                    openGsArticle(true, null)
                } else {
                    openRecentArticle(true, null)
                }
            }
            R.id.ivListingMenu -> {
                openCategories()
            }
            R.id.tvListTryAgain -> {
                retryLoad()
            }
        }
    }

    private fun initViews() {
        val prefKeys = AppConstants.PrefKeys
        // Custom ads start at list position 5, and the stored list of positions already logged as
        // impressions is cleared, so logAdImpression logs each position again for this screen
        // instance.
        prefKeys.setCustomAdPosition(5)
        PrefUtils.setPrefString(
            this,
            prefKeys.loggedPositionKey(),
            "",
            prefKeys.prefFileName()
        )
        // Looks up the default section among the default categories; on a match its item id
        // becomes subCategoryUrl and its value sectionUrl. If several match, the last one wins;
        // with no match the values from init stay.
        if (AppConstants.DefaultCategories.categories().size > 0) {
            for (i in 0 until AppConstants.DefaultCategories.categories().size) {
                if (AppConstants.DefaultCategories.categories()[i].getValue().equals(
                        AppConstants.DefaultCategories.defaultSectionUrl(),
                        ignoreCase = true
                    )
                ) {
                    subCategoryUrl = AppConstants.DefaultCategories.categories()[i].getItemId().toString()
                    sectionUrl = AppConstants.DefaultCategories.categories()[i].getValue().toString()
                }
            }
        }
        layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).setHasFixedSize(true)
        findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).layoutManager = layoutManager
        // A placeholder adapter stays attached until updateUi builds the real one, so the recycler
        // view always has an adapter when isListAtTop reads it.
        findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter = PlaceholderAdapter()
        setupListeners()
        // loadCachedData acts only when offline; the network load itself starts from onResume.
        loadCachedData()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registerReceiver call in handleIntentExtras, which every onResume runs.
        unregisterReceiver(sectionsReceiver)
    }

    override fun onResume() {
        super.onResume()
        Log.e("-------------", "onResume")
        // Asks for notification permission on each resume until the stored flag becomes true.
        if (!PrefUtils.getPrefBoolean(
                this,
                AppConstants.PrefKeys.notificationKey(),
                false,
                AppConstants.PrefKeys.prefFileName()
            )
        ) {
            AppUtils.checkNotificationPermission(this)
        }
        // Runs on every resume, so returning to this screen re-reads the launch extras and calls
        // loadNews again; loadNews lays out a non-empty list again instead of fetching it.
        handleIntentExtras()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("-------------", "onDestroy")
        currentActivity = null
    }

    fun getCurrentActivity(): Activity? {
        return currentActivity
    }

    fun isLoadingMore(): Boolean {
        return loadingMore
    }

    /**
     * Null until updateUi first binds the non-GS feed.
     */
    fun getRecentAdapter(): MixedListAdapter? {
        return recentAdapter
    }

    /**
     * Logs an ad-click event titled from the ad, then opens sharableStringUrl with ACTION_VIEW; an
     * empty URL logs the event without opening anything.
     */
    fun openSharableLink(
        sharableStringUrl: String,
        adArticleListItem: AdArticleListItem
    ) {
        val bundle = Bundle()
        bundle.putString(
            AppConstants.AnalyticsKeys.screenNameKey(),
            AppConstants.AnalyticsKeys.screenValue()
        )
        var title = adArticleListItem.title
        if (title != null) {
            // The title is cut to its first 100 characters, lowercased, and spaces and hyphens
            // become underscores. Example: Big Sale - Today is logged as big_sale___today.
            if (title.length > 100) {
                title = title.substring(0, 100)
            }
            title = title.lowercase(Locale.ROOT)
            bundle.putString(
                AppConstants.AnalyticsKeys.titleKey(),
                title.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
            )
        }
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            bundle,
            AppConstants.AnalyticsKeys.adClickEvent(),
            "",
            sourceScreen
        )
        if (sharableStringUrl.isNotEmpty()) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(sharableStringUrl)))
        }
    }

    /**
     * Logs an ad-impression event for pageIndexValue unless the stored comma-separated list of
     * logged positions begins with it, then appends the value to that list.
     */
    fun logAdImpression(
        pageIndexValue: String,
        adArticleListItem: AdArticleListItem
    ) {
        val prefKeys = AppConstants.PrefKeys
        val existing = PrefUtils.getPrefString(
            this,
            prefKeys.loggedPositionKey(),
            prefKeys.prefFileName()
        )
        // An empty stored string begins with no non-empty value, so the first call logs. Example:
        // stored empty and value 4 logs and stores 4; a second call with 4 matches the prefix and
        // is skipped. An empty pageIndexValue is a prefix of every string and is never logged.
        if (!existing.startsWith(pageIndexValue)) {
            val bundle = Bundle()
            bundle.putString(
                AppConstants.AnalyticsKeys.screenNameKey(),
                AppConstants.AnalyticsKeys.screenValue()
            )
            var title = adArticleListItem.title
            if (title != null) {
                if (title.length > 100) {
                    title = title.substring(0, 100)
                }
                title = title.lowercase(Locale.ROOT)
                bundle.putString(
                    AppConstants.AnalyticsKeys.titleKey(),
                    title.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                )
            }
            AppUtils.logAnalyticsEvent(
                firebaseAnalytics,
                bundle,
                AppConstants.AnalyticsKeys.adImpressionEvent(),
                "",
                sourceScreen
            )
            // The first value is stored alone; later ones are joined to the existing list with a
            // comma.
            PrefUtils.setPrefString(
                this,
                prefKeys.loggedPositionKey(),
                if (existing.isNotEmpty()) "$existing,$pageIndexValue" else pageIndexValue,
                prefKeys.prefFileName()
            )
        }
    }

    /**
     * Opens the detail screen for the recent/category feed. It copies only the ArticleItem
     * entries, with ads removed, into the shared recent list and passes the article-only index of
     * the tapped item.
     */
    fun openRecentArticle(
        openedFromButton: Boolean,
        articleItem: ArticleItem?
    ) {
        // While a refresh or page load is running, the session page is put back to pageIndex, the
        // page before the pending request.
        if (isRefreshing) {
            AppConstants.SessionState.setCurrentPage(pageIndex)
        }
        if (findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing) {
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing = false
        }
        // Every observer created by createResponseCallback is passed to AdClickTracker.add; this
        // reset runs before the screen is left.
        AdClickTracker.reset()
        val prefKeys = AppConstants.PrefKeys
        Log.e("SELECTED_POSITIN", prefKeys.selectedPosition().toString())
        // A new empty shared list replaces the previous one; the detail screen reads the articles
        // from it, and onActivityResult copies it back.
        prefKeys.setRecentArticleList(ArrayList())
        prefKeys.recentArticleList().clear()
        // itemCount turns the adapter position of the tapped item into its index among articles
        // only. Example: for [A, A, A, ad, A, A] and selectedPosition 4, one ad precedes it, so
        // itemCount is 3, the same article in the ad-free list. A selectedPosition outside the
        // list leaves itemCount at 0.
        var itemCount = 0
        var nullCount = 0
        for (idx in 0 until recentArticles.size) {
            val item = recentArticles[idx]
            if (idx == prefKeys.selectedPosition()) {
                itemCount = prefKeys.selectedPosition() - nullCount
                Log.e("SELECTED_POSITIN_", prefKeys.selectedPosition().toString())
            }
            when (item) {
                is ArticleItem -> {
                    prefKeys.recentArticleList().add(item)
                }
                else -> {
                    nullCount++
                }
            }
        }
        // Puts the end-of-feed marker back at the end of the copied list after updateUi removed it
        // from the visible list.
        if (pendingPlaceholder) {
            val placeholder = ArticleItem()
            prefKeys.recentArticleList().add(placeholder)
            pendingPlaceholder = false
        }
        dataLoaded = true
        // A tap on the detail button logs the list-open event; a tapped article logs its category,
        // keywords, date, reporter, URL and id instead.
        if (openedFromButton) {
            val bundle = Bundle()
            bundle.putString(
                AppConstants.AnalyticsKeys.screenNameKey(),
                AppConstants.AnalyticsKeys.screenValue()
            )
            // The source is what the previous screen stored under the source key, or the default
            // source when nothing was stored.
            bundle.putString(
                AppConstants.AnalyticsKeys.sourceKey(),
                PrefUtils.getPrefString(
                    this,
                    AppConstants.AnalyticsKeys.sourcePrefKey(),
                    AppConstants.PrefKeys.prefFileName()
                ).takeIf { it.isNotEmpty() } ?: AppConstants.AnalyticsKeys.defaultSource()
            )
            AppUtils.logAnalyticsEvent(
                firebaseAnalytics,
                bundle,
                AppConstants.AnalyticsKeys.listOpenEvent(),
                "",
                sourceScreen
            )
        } else {
            val bundle = Bundle()
            if (articleItem != null) {
                when {
                    // The global GS flag picks the category key the slug is logged under; only the
                    // non-GS case also logs keywords.
                    AppConstants.SessionState.isGsSource() -> {
                        articleItem.categorySlug?.let {
                            bundle.putString(
                                AppConstants.AnalyticsKeys.categoryKeyLoggedIn(),
                                it.replace(" ", "_")
                                    .replace("-", "_")
                                    .lowercase(Locale.getDefault())
                            )
                        }
                    }
                    else -> {
                        articleItem.categorySlug?.let {
                            bundle.putString(
                                AppConstants.AnalyticsKeys.categoryKeyGuest(),
                                it.replace(" ", "_")
                                    .replace("-", "_")
                                    .lowercase(Locale.getDefault())
                            )
                        }
                        // Keyword names are joined with a vertical bar, cut to 100 characters and
                        // normalized like the title. Example: Local News and Rain-Fall give
                        // local_news|rain_fall.
                        val keywords = (articleItem.metaKeywords)?.map {
                            it?.name
                        }?.joinToString("|")?.take(100)?.replace(" ", "_")?.replace("-", "_")
                        keywords?.lowercase(Locale.getDefault())?.let {
                            bundle.putString(
                                AppConstants.AnalyticsKeys.keywordsKey(),
                                it
                            )
                        }
                    }
                }
                // The creation date is reformatted by AppUtils.formatDateDashed using the
                // dateInputFormat string resource as the input pattern.
                val createdAt = articleItem.createdAt
                if (createdAt != null) {
                    bundle.putString(
                        AppConstants.AnalyticsKeys.dateKey(),
                        AppUtils.formatDateDashed(
                            createdAt,
                            getString(R.string.dateInputFormat)
                        )
                    )
                }
                val reporterName = articleItem.reporterName
                if (reporterName != null) {
                    bundle.putString(
                        AppConstants.AnalyticsKeys.reporterKey(),
                        reporterName.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                    )
                }
                // The article URL, not its heading, goes under the title key, after the same
                // 100-character cut and normalization.
                var cleanedUrl = articleItem.articleUrl
                if (cleanedUrl != null) {
                    if (cleanedUrl.length > 100) {
                        cleanedUrl = cleanedUrl.substring(0, 100)
                    }
                    cleanedUrl = cleanedUrl.lowercase(Locale.ROOT)
                    bundle.putString(
                        AppConstants.AnalyticsKeys.titleKey(),
                        cleanedUrl.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                    )
                }
                val documentId = articleItem.documentId
                if (documentId != null) {
                    bundle.putString(AppConstants.AnalyticsKeys.idKey(), documentId)
                }
            }
            bundle.putString(
                AppConstants.AnalyticsKeys.screenNameKey(),
                AppConstants.AnalyticsKeys.screenValue()
            )
            bundle.putString(
                AppConstants.AnalyticsKeys.sourceKey(),
                PrefUtils.getPrefString(
                    this,
                    AppConstants.AnalyticsKeys.sourcePrefKey(),
                    AppConstants.PrefKeys.prefFileName()
                ).takeIf { it.isNotEmpty() } ?: AppConstants.AnalyticsKeys.defaultSource()
            )
            // The event name follows the global GS flag, not which open method is running.
            AppUtils.logAnalyticsEvent(
                firebaseAnalytics,
                bundle,
                if (AppConstants.SessionState.isGsSource()) AppConstants.AnalyticsKeys.gsOpenEvent() else AppConstants.AnalyticsKeys.recentOpenEvent(),
                "",
                sourceScreen
            )
        }
        // Stores this screen as the source, so events on the next screen name it as where the user
        // came from.
        PrefUtils.setPrefString(
            this,
            AppConstants.AnalyticsKeys.sourcePrefKey(),
            AppConstants.AnalyticsKeys.screenValue(),
            AppConstants.PrefKeys.prefFileName()
        )
        // Request code 100 is matched in onActivityResult. selectedPosition carries the
        // article-only index computed above, and the detail screen's result returns the reader's
        // position under the same key.
        val intent = Intent(this, HomeActivity::class.java).apply {
            putExtra(AppConstants.PrefKeys.fromDetailKey(), fromDetail)
            putExtra(AppConstants.PrefKeys.fromHomeKey(), fromHome)
            putExtra(AppConstants.IntentExtras.extraArticleUrl(), articleUrl)
            putExtra(
                AppConstants.IntentExtras.extraCategoryId(),
                AppConstants.SessionState.currentCategory()
            )
            putExtra(AppConstants.IntentExtras.extraCategoryName(), categoryName)
            putExtra(AppConstants.IntentExtras.extraSubCategoryName(), subCategoryName)
            putExtra(AppConstants.IntentExtras.extraSectionName(), sectionName)
            putExtra("isFromList", true)
            putExtra(AppConstants.IntentExtras.extraSearchKeyword(), searchKeyword)
            putExtra(AppConstants.IntentExtras.extraLanguage(), languageName)
            putExtra("selectedPosition", itemCount)
        }
        startActivityForResult(intent, 100)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * Does for the GS feed what openRecentArticle does: it copies only DocumentsItem entries into
     * the shared GS list and passes the article-only index. It also clears the from-notification
     * flag, and has no end marker to append.
     */
    fun openGsArticle(
        openedFromButton: Boolean,
        documentsItem: DocumentsItem?
    ) {
        if (isRefreshing) {
            AppConstants.SessionState.setCurrentPage(pageIndex)
        }
        AdClickTracker.reset()
        if (findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing) {
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing = false
        }
        // While this flag stays false, handleIntentExtras does not restore the lists from the
        // shared copies.
        AppConstants.SessionState.setFromNotificationFlag(false)
        val prefKeys = AppConstants.PrefKeys
        prefKeys.setGsArticleList(ArrayList())
        prefKeys.gsArticleList().clear()
        var itemCount = 0
        var nullCount = 0
        // Same index mapping as in openRecentArticle: every non-DocumentsItem entry before the
        // tapped position lowers the index by one.
        for (idx in 0 until gsArticles.size) {
            val item = gsArticles[idx]
            if (idx == prefKeys.selectedPosition()) {
                itemCount = prefKeys.selectedPosition() - nullCount
                Log.e("SELECTED_POSITIN_", prefKeys.selectedPosition().toString())
            }
            when (item) {
                is DocumentsItem -> {
                    prefKeys.gsArticleList().add(item)
                }
                else -> {
                    nullCount++
                }
            }
        }
        dataLoaded = true
        if (openedFromButton) {
            val bundle = Bundle()
            bundle.putString(
                AppConstants.AnalyticsKeys.screenNameKey(),
                AppConstants.AnalyticsKeys.screenValue()
            )
            bundle.putString(
                AppConstants.AnalyticsKeys.sourceKey(),
                PrefUtils.getPrefString(
                    this,
                    AppConstants.AnalyticsKeys.sourcePrefKey(),
                    AppConstants.PrefKeys.prefFileName()
                ).takeIf { it.isNotEmpty() } ?: AppConstants.AnalyticsKeys.defaultSource()
            )
            AppUtils.logAnalyticsEvent(
                firebaseAnalytics,
                bundle,
                AppConstants.AnalyticsKeys.listOpenEvent(),
                "",
                sourceScreen
            )
        } else {
            val bundle = Bundle()
            if (documentsItem != null) {
                when {
                    AppConstants.SessionState.isGsSource() -> {
                        // Under the GS flag the magazine slug is logged as the category; otherwise
                        // the category slug and the keywords are.
                        documentsItem.magazineSlug?.let {
                            bundle.putString(
                                AppConstants.AnalyticsKeys.categoryKeyLoggedIn(),
                                it.replace(" ", "_")
                                    .replace("-", "_")
                                    .lowercase(Locale.getDefault())
                            )
                        }
                    }
                    else -> {
                        documentsItem.categorySlug?.let {
                            bundle.putString(
                                AppConstants.AnalyticsKeys.categoryKeyGuest(),
                                it.replace(" ", "_")
                                    .replace("-", "_")
                                    .lowercase(Locale.getDefault())
                            )
                        }
                        val keywords = (documentsItem.metaKeywords)?.map {
                            it?.name
                        }?.joinToString("|")?.take(100)?.replace(" ", "_")?.replace("-", "_")
                        keywords?.lowercase(Locale.getDefault())?.let {
                            bundle.putString(AppConstants.AnalyticsKeys.keywordsKey(), it)
                        }
                    }
                }
                documentsItem.createdAt?.let {
                    bundle.putString(
                        AppConstants.AnalyticsKeys.dateKey(),
                        AppUtils.formatDateDashed(it, getString(R.string.dateInputFormat))
                    )
                }
                documentsItem.reporterName?.let {
                    bundle.putString(
                        AppConstants.AnalyticsKeys.reporterKey(),
                        it.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                    )
                }
                var cleanedUrl = documentsItem.articleUrl
                if (cleanedUrl != null) {
                    if (cleanedUrl.length > 100) {
                        cleanedUrl = cleanedUrl.substring(0, 100)
                    }
                    cleanedUrl = cleanedUrl.lowercase(Locale.ROOT)
                    bundle.putString(
                        AppConstants.AnalyticsKeys.titleKey(),
                        cleanedUrl.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                    )
                }
                // The numeric articleId is converted to text for the id parameter.
                documentsItem.articleId?.toString()?.let {
                    bundle.putString(AppConstants.AnalyticsKeys.idKey(), it)
                }
            }
            bundle.putString(
                AppConstants.AnalyticsKeys.screenNameKey(),
                AppConstants.AnalyticsKeys.screenValue()
            )
            bundle.putString(
                AppConstants.AnalyticsKeys.sourceKey(),
                PrefUtils.getPrefString(
                    this,
                    AppConstants.AnalyticsKeys.sourcePrefKey(),
                    AppConstants.PrefKeys.prefFileName()
                ).takeIf { it.isNotEmpty() } ?: AppConstants.AnalyticsKeys.defaultSource()
            )
            AppUtils.logAnalyticsEvent(
                firebaseAnalytics,
                bundle,
                if (AppConstants.SessionState.isGsSource()) AppConstants.AnalyticsKeys.gsOpenEvent() else AppConstants.AnalyticsKeys.recentOpenEvent(),
                "",
                sourceScreen
            )
        }
        PrefUtils.setPrefString(
            this,
            AppConstants.AnalyticsKeys.sourcePrefKey(),
            AppConstants.AnalyticsKeys.screenValue(),
            AppConstants.PrefKeys.prefFileName()
        )
        val intent = Intent(this, HomeActivity::class.java).apply {
            putExtra(AppConstants.PrefKeys.fromDetailKey(), fromDetail)
            putExtra(AppConstants.PrefKeys.fromHomeKey(), fromHome)
            putExtra(AppConstants.IntentExtras.extraArticleUrl(), articleUrl)
            putExtra(
                AppConstants.IntentExtras.extraCategoryId(),
                AppConstants.SessionState.currentCategory()
            )
            putExtra(AppConstants.IntentExtras.extraCategoryName(), categoryName)
            putExtra(AppConstants.IntentExtras.extraSubCategoryName(), subCategoryName)
            putExtra(AppConstants.IntentExtras.extraSectionName(), sectionName)
            putExtra("isFromList", true)
            putExtra(AppConstants.IntentExtras.extraSearchKeyword(), searchKeyword)
            putExtra(AppConstants.IntentExtras.extraLanguage(), languageName)
            putExtra("selectedPosition", itemCount)
        }
        startActivityForResult(intent, 100)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    fun setLoadingMoreFlag(value: Boolean) {
        loadingMore = value
    }

    override fun onAdsLoaded() {
        // Ads are placed only when the recent list has at least four items and position 3 still
        // holds an article rather than an ad; a list with an ad already there is left alone, and
        // the GS list is not checked.
        if (recentArticles.size > 3 && recentArticles[3] is ArticleItem) {
            insertAdsInLoadedNews()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.w("onActivityResult--requestCode--", requestCode.toString())
        Log.w("urlStrings.andPageIndex --", AppConstants.CategoryState.pageIndexParam().toString())
        // The list copied back from the detail screen has no ads, so the ad counters and the
        // custom ad position are reset before insertAds places them again from the start.
        customAdCount = 0
        val prefKeys = AppConstants.PrefKeys
        prefKeys.setCustomAdPosition(5)
        nativeAdCount = 0
        if (data != null) {
            // The detail screen returns the navigation values so the next openRecentArticle or
            // openGsArticle can forward them again.
            fromDetail = data.getBooleanExtra(prefKeys.fromDetailKey(), false)
            fromHome = data.getBooleanExtra(prefKeys.fromHomeKey(), false)
            categoryName = "${data.getStringExtra(AppConstants.IntentExtras.extraCategoryName())}"
            subCategoryName =
                "${data.getStringExtra(AppConstants.IntentExtras.extraSubCategoryName())}"
            sectionName = "${data.getStringExtra(AppConstants.IntentExtras.extraSectionName())}"
            searchKeyword = "${data.getStringExtra(AppConstants.IntentExtras.extraSearchKeyword())}"
            languageName = "${data.getStringExtra(AppConstants.IntentExtras.extraLanguage())}"
            articleUrl = "${data.getStringExtra(prefKeys.articleUrlKey())}"
            if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                // Set so the scroll listener starts no page load while the list is rebuilt; on the
                // offline branch nothing in this method clears it again.
                isRefreshing = true
                if (AppUtils.isNetworkAvailable(this)) {
                    if (AppConstants.SessionState.isGsSource()) {
                        // An empty shared list leaves the list in memory as it is.
                        if (prefKeys.gsArticleList().size > 0) {
                            gsArticles.clear()
                            gsArticles.addAll(prefKeys.gsArticleList())
                        }
                    } else {
                        if (prefKeys.recentArticleList().size > 0) {
                            recentArticles.clear()
                            recentArticles.addAll(prefKeys.recentArticleList())
                        }
                    }
                    // onActivityResult runs on the main thread and insertAds finishes through
                    // updateUi before returning, so the ads are already in place when indexOf
                    // below maps the article to its adapter position.
                    insertAds()
                    // The list shows the article the reader stopped at; the reader's position
                    // counts articles only, the list's counts ads too.
                    val stoppedAt = data.getIntExtra("selectedPosition", 0)
                    val article: Any? = if (AppConstants.SessionState.isGsSource()) prefKeys.gsArticleList().getOrNull(stoppedAt)
                    else prefKeys.recentArticleList().getOrNull(stoppedAt)
                    val listPosition = (if (AppConstants.SessionState.isGsSource()) gsArticles else recentArticles).indexOf(article)
                    if (listPosition >= 0) {
                        prefKeys.saveLastPosition(listPosition)
                        layoutManager.scrollToPositionWithOffset(listPosition, 0)
                    }
                } else {
                    showFallbackState()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back always goes to the categories screen and finishes this one.
        openCategories()
    }

    fun loadNews() {
        // Swipe refresh stays disabled until updateUi re-enables it after the list is bound.
        findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isEnabled = false
        val session = AppConstants.SessionState
        session.setLoading(false)
        Log.e("arrayRecentNewsResponse-------------", recentArticles.size.toString())
        Log.e("arrayGSNewsResponse-------------", gsArticles.size.toString())
        // Outside the recent feed, category mode reads the GS category, or the category,
        // subcategory and section URLs, from the session; otherwise the magazine path and this
        // screen's subCategoryUrl and sectionUrl are written into the session first.
        if (!session.isRecent()) {
            if (session.isCategoryMode()) {
                if (session.isGsSource()) {
                    // A non-empty list is only laid out again with ads; a fetch happens only for
                    // an empty list, with isInitialLoad true so onStart may show the full-screen
                    // loader.
                    if (gsArticles.size > 0) {
                        insertAds()
                        return
                    }
                    gsArticles.clear()
                    gsAdapter?.notifyDataSetChanged()
                    fetchNewsByUrl(true, session.isGsSource())
                    return
                }
                categoryUrl = session.currentCategoryUrl()
                subCategoryUrl = session.currentSubCategoryUrl()
                sectionUrl = session.currentSection()
                if (!TextUtils.isEmpty(session.currentCategoryUrl()) &&
                    !TextUtils.isEmpty(session.currentSubCategoryUrl()) &&
                    !TextUtils.isEmpty(session.currentSection())
                ) {
                    if (recentArticles.size > 0) {
                        insertAds()
                        return
                    }
                    recentArticles.clear()
                    recentAdapter?.notifyDataSetChanged()
                    fetchCategoryNews(
                        session.currentCategoryUrl(),
                        session.currentSubCategoryUrl(),
                        session.currentPage(),
                        session.currentSection(),
                        true,
                        false
                    )
                    return
                }
            } else {
                // Outside category mode the magazine feed is loaded, since fetchCategoryNews is
                // called with loadMagazine true.
                session.setCurrentCategoryUrl(AppConfig.getMagazinePath())
                session.setCurrentSubCategoryUrl(subCategoryUrl)
                session.setCurrentSection(sectionUrl)
                if (!TextUtils.isEmpty(session.currentCategoryUrl()) &&
                    !TextUtils.isEmpty(session.currentSubCategoryUrl()) &&
                    !TextUtils.isEmpty(session.currentSection())
                ) {
                    // Either list counts here, so a GS list left in memory also skips the fetch.
                    if (recentArticles.size > 0 || gsArticles.size > 0) {
                        insertAds()
                        return
                    }
                    recentArticles.clear()
                    recentAdapter?.notifyDataSetChanged()
                    fetchCategoryNews(
                        session.currentCategoryUrl(),
                        session.currentSubCategoryUrl(),
                        session.currentPage(),
                        session.currentSection(),
                        true,
                        true
                    )
                    return
                }
            }
            // Reached when a required URL part is empty: no request is made and a connection
            // failure message is shown.
            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.connection_failure)
            )
            return
        }
        // The recent feed fetches only when its list is empty; otherwise it is laid out again with
        // ads.
        if (recentArticles.size <= 0) {
            recentArticles.clear()
            recentAdapter?.notifyDataSetChanged()
            fetchRecentNews(true, session.isGsSource())
            return
        }
        insertAds()
    }

    /**
     * Runs only while offline and fills the list from the JSON that updateUi cached, when that
     * cache belongs to the current selection.
     */
    private fun loadCachedData() {
        if (!AppUtils.isNetworkAvailable(this)) {
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.no_internet)
            )
            // updateUi saves the category for the recent and GS feeds and the section otherwise,
            // so the comparisons below use the matching session value.
            savedCategory = PrefUtils.getPrefString(
                this,
                AppConstants.PrefKeys.savedCategoryKey(),
                AppConstants.PrefKeys.prefFileName()
            )
            if (!AppConstants.SessionState.isGsSource()) {
                val cachedNewsJson: String
                if (AppConstants.SessionState.isRecent()) {
                    if (!AppConstants.SessionState.currentCategory()
                            .equals(savedCategory, ignoreCase = true)
                    ) return
                    cachedNewsJson = PrefUtils.getPrefString(
                        this,
                        AppConstants.PrefKeys.categoryCacheKey(),
                        AppConstants.PrefKeys.prefFileName()
                    )
                    if (!TextUtils.isEmpty(cachedNewsJson)) {
                        recentArticles.clear()
                        recentAdapter?.notifyDataSetChanged()
                        // Replaces the list object. This runs from initViews inside onCreate,
                        // before updateUi has created any adapter around the list.
                        recentArticles = gson.fromJson(
                            cachedNewsJson,
                            object : TypeToken<ArrayList<ArticleItem>>() {}.type
                        )
                        return
                    }
                    if (AppUtils.isNetworkAvailable(this)) return
                } else {
                    if (!AppConstants.SessionState.currentSection()
                            .equals(savedCategory, ignoreCase = true)
                    ) return
                    cachedNewsJson = PrefUtils.getPrefString(
                        this,
                        AppConstants.PrefKeys.categoryCacheKey(),
                        AppConstants.PrefKeys.prefFileName()
                    )
                    if (!TextUtils.isEmpty(cachedNewsJson)) {
                        recentArticles.clear()
                        recentAdapter?.notifyDataSetChanged()
                        recentArticles = gson.fromJson(
                            cachedNewsJson,
                            object : TypeToken<ArrayList<ArticleItem>>() {}.type
                        )
                        return
                    }
                    if (AppUtils.isNetworkAvailable(this)) return
                }
            } else {
                if (!AppConstants.SessionState.currentCategory()
                        .equals(savedCategory, ignoreCase = true)
                ) return
                val cachedGsJson = PrefUtils.getPrefString(
                    this,
                    AppConstants.PrefKeys.gsCacheKey(),
                    AppConstants.PrefKeys.prefFileName()
                )
                if (!TextUtils.isEmpty(cachedGsJson)) {
                    gsArticles.clear()
                    gsAdapter?.notifyDataSetChanged()
                    gsArticles = gson.fromJson(
                        cachedGsJson,
                        object : TypeToken<ArrayList<DocumentsItem>>() {}.type
                    )
                    // Only the GS branch makes the footer visible here.
                    showListContainer()
                    return
                }
                if (AppUtils.isNetworkAvailable(this)) return
            }
            // With an empty cache for the current selection the fallback panel is shown, and
            // showFallbackState reads the caches again with its own rules.
            showFallbackState()
        }
    }

    /**
     * Builds the RxJava observer shared by the three fetch methods: onStart shows progress, onNext
     * parses one response and appends its items, onComplete lays out the list, and onError rolls
     * back the page. isGs picks the parser and the list; isInitialLoad separates a first load from
     * a refresh or next page.
     */
    private fun createResponseCallback(
        isInitialLoad: Boolean,
        isGs: Boolean,
        page: Int
    ): DisposableObserver<Response<ResponseBody>> {
        val callback = object : DisposableObserver<Response<ResponseBody>>() {
            // Request completed
            override fun onComplete() {
                // onComplete also runs after an onNext that caught an exception, so the list is
                // laid out with whatever was added.
                val swipeRefresh = findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH)
                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.isRefreshing = false
                }
                // A list with items gets ads and is bound by insertAds; an empty one hides the
                // list views and shows the no-data text.
                val hasItems = if (isGs) gsArticles.size > 0 else recentArticles.size > 0
                if (hasItems) {
                    insertAds()
                    if (!isInitialLoad) {
                        findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
                    }
                } else {
                    swipeRefresh.visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.LIST_CONTAINER).visibility = View.GONE
                    findViewById<TextViewCustom>(ViewIds.NO_DATA_TEXT).visibility = View.VISIBLE
                    findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.GONE
                }
                findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
                setLoadingMoreFlag(false)
                // Clears the in-flight flags so the scroll listener may start the next page.
                isRefreshing = false
                if (loaderVisible) {
                    findViewById<AVLoadingIndicatorView>(ViewIds.LOADING_INDICATOR).visibility = View.GONE
                }
            }

            // Request started
            override fun onStart() {
                super.onStart()
                // For an initial load without pull-to-refresh, the full-screen indicator is shown
                // if loaderVisible is still false; a refresh or next page hides it instead.
                if (AppUtils.isNetworkAvailable(this@ListingActivity)) {
                    if (isInitialLoad) {
                        if (!findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing) {
                            if (!loaderVisible) {
                                findViewById<AVLoadingIndicatorView>(ViewIds.LOADING_INDICATOR).visibility = View.VISIBLE
                                loaderVisible = true
                            }
                            return
                        }
                        findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
                    }
                    findViewById<AVLoadingIndicatorView>(ViewIds.LOADING_INDICATOR).visibility = View.GONE
                } else {
                    findViewById<AVLoadingIndicatorView>(ViewIds.LOADING_INDICATOR).visibility = View.GONE
                    AppConstants.SessionState.setCurrentPage(pageIndex)
                    MessageHelper.MessageDisplayer.showError(
                        this@ListingActivity,
                        getString(R.string.no_internet)
                    )
                }
            }

            // Response received
            override fun onNext(response: Response<ResponseBody>) {
                try {
                    // Only an HTTP status equal to the success code is parsed; any other status
                    // adds nothing, and onComplete then decides from the list size.
                    if (response.code() == AppConstants.StatusCodes.success()) {
                        // The body is read fully as UTF-8 text; a null body throws here and is
                        // caught below.
                        val body = String(response.body()!!.bytes(), Charsets.UTF_8)
                        if (isGs) {
                            val gsResponse = gson.fromJson(body, GSPlusResponse::class.java)
                            // A body that parses to null is handled like an empty result, and on
                            // page 1 the list views are swapped for the no-data text.
                            if (gsResponse == null) {
                                // For a next page the current page is recorded as previous, a
                                // no-more-news message appears when it differs from pageIndex, and
                                // the page then returns to pageIndex. Example: pageIndex 2 and
                                // current page 3 record 3, show the message and set the page back
                                // to 2.
                                if (!isInitialLoad) {
                                    val session = AppConstants.SessionState
                                    session.setPreviousPage(session.currentPage())
                                    if (pageIndex != session.currentPage()) {
                                        MessageHelper.MessageDisplayer.showMessage(
                                            this@ListingActivity,
                                            getString(R.string.no_more_news)
                                        )
                                    }
                                }
                                val session = AppConstants.SessionState
                                session.setCurrentPage(pageIndex)
                                if (session.currentPage() == 1) {
                                    findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).visibility = View.GONE
                                    findViewById<RelativeLayout>(ViewIds.LIST_CONTAINER).visibility = View.GONE
                                    findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.GONE
                                    findViewById<TextViewCustom>(ViewIds.NO_DATA_TEXT).visibility = View.VISIBLE
                                }
                                return
                            }
                            val status = gsResponse.getCode()
                            // Only a body code equal to the success code is read; other codes fall
                            // to the rollback further down.
                            if (status != null && status == AppConstants.StatusCodes.success()) {
                                val gsData = gsResponse.getData()
                                if (gsData != null) {
                                    if (gsData.getDocuments().isNotEmpty()) {
                                        // The more-articles message is for next pages only, not
                                        // for first loads or pull-to-refresh.
                                        if (!isInitialLoad && !findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing) {
                                            MessageHelper.MessageDisplayer.showMessage(
                                                this@ListingActivity,
                                                getString(R.string.more_articles)
                                            )
                                        }
                                        hasMoreArticles = true
                                        // During pull-to-refresh the old items are cleared before
                                        // the new page is added, so a refresh replaces the list
                                        // instead of appending to it.
                                        if (findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing) {
                                            gsArticles.clear()
                                            gsAdapter?.notifyDataSetChanged()
                                        }
                                        for (i in 0 until gsData.getDocuments().size) {
                                            val item = gsData.getDocuments()[i]
                                            val prefKeys = AppConstants.PrefKeys
                                            // Each item's content is replaced by a full HTML page
                                            // built from the template header, heading, two
                                            // subheadings, body and footer. The cached JSON and
                                            // the shared lists carry this wrapped form; cached
                                            // items are not wrapped again, since they do not pass
                                            // through here.
                                            val html = AppConstants.HtmlTemplate.header() + item.heading +
                                                    "        </h3>\n\n<h4>\n" + prefKeys.fontTag() +
                                                    item.subHeadingOne + "</font>\n        </h4>\n<h4>\n" +
                                                    prefKeys.fontTag() + item.subHeadingTwo +
                                                    "</font>\n        </h4>\n<div class=\"custom-table\"> <font color='#000000'>" +
                                                    item.content + "</font></div>\n" +
                                                    AppConstants.HtmlTemplate.footer()
                                            item.content = html
                                            // The item whose id matches the last opened value is
                                            // left out once and the stored value cleared, so a
                                            // later item with the same id is kept. GS items
                                            // compare their numeric articleId as text.
                                            if (prefKeys.lastOpenedUrl() != item.articleId?.toString()) {
                                                gsArticles.add(item)
                                            } else {
                                                prefKeys.setLastOpenedUrl("")
                                            }
                                            gsAdapter?.notifyDataSetChanged()
                                        }
                                        return
                                    }
                                    // An empty page on a next-page load appends an empty
                                    // DocumentsItem as end marker and restores the page; on a
                                    // first load nothing is added.
                                    if (!isInitialLoad) {
                                        val session = AppConstants.SessionState
                                        session.setPreviousPage(session.currentPage())
                                        if (pageIndex != session.currentPage()) {
                                            MessageHelper.MessageDisplayer.showMessage(
                                                this@ListingActivity,
                                                getString(R.string.no_more_news)
                                            )
                                        }
                                        gsArticles.add(DocumentsItem())
                                        session.setCurrentPage(pageIndex)
                                    }
                                    return
                                }
                                // No data object: the page is rolled back as above, without
                                // swapping in the no-data text.
                                if (!isInitialLoad) {
                                    val session = AppConstants.SessionState
                                    session.setPreviousPage(session.currentPage())
                                    if (pageIndex != session.currentPage()) {
                                        MessageHelper.MessageDisplayer.showMessage(
                                            this@ListingActivity,
                                            getString(R.string.no_more_news)
                                        )
                                    }
                                }
                                AppConstants.SessionState.setCurrentPage(pageIndex)
                                return
                            }
                            // A body code other than success: roll back, and on page 1 replace the
                            // list views with the no-data text.
                            if (!isInitialLoad) {
                                val session = AppConstants.SessionState
                                session.setPreviousPage(session.currentPage())
                                if (pageIndex != session.currentPage()) {
                                    MessageHelper.MessageDisplayer.showMessage(
                                        this@ListingActivity,
                                        getString(R.string.no_more_news)
                                    )
                                }
                            }
                            val session = AppConstants.SessionState
                            session.setCurrentPage(pageIndex)
                            if (session.currentPage() != 1) {
                                return
                            }
                            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).visibility = View.GONE
                            findViewById<RelativeLayout>(ViewIds.LIST_CONTAINER).visibility = View.GONE
                            findViewById<TextViewCustom>(ViewIds.NO_DATA_TEXT).visibility = View.VISIBLE
                            findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.GONE
                        } else {
                            // The non-GS feeds follow the same flow with NewsResponse, ArticleItem
                            // and documentId; a null response or a failed status reaches the
                            // shared rollback at the end.
                            val newsResponse = gson.fromJson(body, NewsResponse::class.java)
                            if (newsResponse != null) {
                                val status = newsResponse.getStatus()
                                if (status != null && status == AppConstants.StatusCodes.success()) {
                                    val newsData = newsResponse.getData()
                                    if (newsData != null) {
                                        if (newsData.getArticles().isNotEmpty()) {
                                            if (!isInitialLoad && !findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing) {
                                                MessageHelper.MessageDisplayer.showMessage(
                                                    this@ListingActivity,
                                                    getString(R.string.more_articles)
                                                )
                                            }
                                            hasMoreArticles = true
                                            if (findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing) {
                                                recentArticles.clear()
                                                getRecentAdapter()?.notifyDataSetChanged()
                                            }
                                            for (i in 0 until newsData.getArticles().size) {
                                                val item = newsData.getArticles()[i]
                                                val prefKeys = AppConstants.PrefKeys
                                                val html = AppConstants.HtmlTemplate.header() + item.heading +
                                                        "        </h3>\n\n<h4>\n" + prefKeys.fontTag() +
                                                        item.subHeadingOne + "</font>\n        </h4>\n<h4>\n" +
                                                        prefKeys.fontTag() + item.subHeadingTwo +
                                                        "</font>\n        </h4>\n<div class=\"custom-table\"> <font color='#000000'>" +
                                                        item.content + "</font></div>\n" +
                                                        AppConstants.HtmlTemplate.footer()
                                                item.content = html
                                                // Recent items are matched against the last opened
                                                // value by documentId.
                                                if (prefKeys.lastOpenedUrl() != item.documentId) {
                                                    recentArticles.add(item)
                                                } else {
                                                    prefKeys.setLastOpenedUrl("")
                                                }
                                                getRecentAdapter()?.notifyDataSetChanged()
                                            }
                                            return
                                        }
                                        if (!isInitialLoad) {
                                            val session = AppConstants.SessionState
                                            session.setPreviousPage(session.currentPage())
                                            if (pageIndex != session.currentPage()) {
                                                MessageHelper.MessageDisplayer.showMessage(
                                                    this@ListingActivity,
                                                    getString(R.string.no_more_news)
                                                )
                                            }
                                            // The empty ArticleItem marks the end of the feed.
                                            // removeNullRecentItems drops it from the visible list
                                            // and sets pendingPlaceholder so openRecentArticle can
                                            // put it back.
                                            recentArticles.add(ArticleItem())
                                            session.setCurrentPage(pageIndex)
                                        }
                                        return
                                    }
                                    if (!isInitialLoad) {
                                        val session = AppConstants.SessionState
                                        session.setPreviousPage(session.currentPage())
                                        if (pageIndex != session.currentPage()) {
                                            MessageHelper.MessageDisplayer.showMessage(
                                                this@ListingActivity,
                                                getString(R.string.no_more_news)
                                            )
                                        }
                                    }
                                    AppConstants.SessionState.setCurrentPage(pageIndex)
                                    return
                                }
                            }
                            if (!isInitialLoad) {
                                val session = AppConstants.SessionState
                                session.setPreviousPage(session.currentPage())
                                if (pageIndex != session.currentPage()) {
                                    MessageHelper.MessageDisplayer.showMessage(
                                        this@ListingActivity,
                                        getString(R.string.no_more_news)
                                    )
                                }
                            }
                            val session = AppConstants.SessionState
                            session.setCurrentPage(pageIndex)
                            if (session.currentPage() != 1) {
                                return
                            }
                            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).visibility = View.GONE
                            findViewById<RelativeLayout>(ViewIds.LIST_CONTAINER).visibility = View.GONE
                            findViewById<TextViewCustom>(ViewIds.NO_DATA_TEXT).visibility = View.VISIBLE
                            findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    // Any parse or read failure is printed and swallowed, so the observer still
                    // goes on to onComplete.
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                // On a first load an empty list falls back to the offline panel. On a refresh or
                // next page an empty list also falls back, and a non-empty one shows no-internet
                // unless this request already received items.
                findViewById<AVLoadingIndicatorView>(ViewIds.LOADING_INDICATOR).visibility = View.GONE
                val swipeRefresh = findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH)
                if (!swipeRefresh.isRefreshing && !isRefreshing) {
                    // The GS flag comes from the session here, not from isGs.
                    if (if (AppConstants.SessionState.isGsSource()) gsArticles.size == 0 else recentArticles.size == 0) {
                        showFallbackState()
                    }
                } else {
                    val articles = if (AppConstants.SessionState.isGsSource()) gsArticles else recentArticles
                    if (articles.size == 0) {
                        showFallbackState()
                    } else if (!hasMoreArticles) {
                        MessageHelper.MessageDisplayer.showError(
                            this@ListingActivity,
                            getString(R.string.no_internet)
                        )
                    }
                    swipeRefresh.isRefreshing = false
                }
                // Same page rollback as in onNext: a failed next page returns to pageIndex.
                if (!isInitialLoad) {
                    val session = AppConstants.SessionState
                    session.setPreviousPage(session.currentPage())
                    if (pageIndex != session.currentPage()) {
                        MessageHelper.MessageDisplayer.showMessage(
                            this@ListingActivity,
                            getString(R.string.no_more_news)
                        )
                    }
                }
                AppConstants.SessionState.setCurrentPage(pageIndex)
                findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
                setLoadingMoreFlag(false)
                isRefreshing = false
            }
        }
        // The open methods and openCategories call AdClickTracker.reset before leaving the screen.
        AdClickTracker.add(callback)
        return callback
    }

    /**
     * Requests one page of the recent feed while online. Offline it stops the spinners and rolls
     * back the page during a refresh or page load, or shows the cached fallback on a first load.
     */
    private fun fetchRecentNews(isInitialLoad: Boolean, isGs: Boolean) {
        if (AppUtils.isNetworkAvailable(this)) {
            showLoadingState()
            // The default category uses the section path; any other category uses the list path
            // followed by the session's section id.
            val baseUrl: String = if (AppConstants.SessionState.currentCategory() == AppConstants.DefaultCategories.defaultValue()) {
                AppConfig.getArticleSectionPath()
            } else {
                AppConfig.getArticleListPath() + AppConstants.SessionState.currentSectionId()
            }
            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(AppConstants.SessionState.currentCategory())) {
                Log.e("SKIP_ARTICLE_URL", articleUrl + "," + fromDetail)
                // The URL is the base, page parameter, current page, section parameter, category
                // and size parameter, joined in that order with no encoding.
                val fullUrl = baseUrl + AppConstants.CategoryState.pageIndexParam() +
                        AppConstants.SessionState.currentPage() +
                        AppConstants.CategoryState.sectionParam() +
                        AppConstants.SessionState.currentCategory() +
                        AppConstants.CategoryState.sizeParam()
                // Cleared before the request; onNext sets it once items arrive, and onError reads
                // it.
                hasMoreArticles = false
                apiService?.fetch(fullUrl)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(createResponseCallback(isInitialLoad, isGs, AppConstants.SessionState.currentPage()))
                return
            }
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.incomplete_url)
            )
            return
        }
        // Offline during pull-to-refresh or paging: stop the spinners, put pageIndex back as the
        // current page and keep the list; on a first load show the fallback panel.
        if (findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing || isRefreshing) {
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing = false
            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
            AppConstants.SessionState.setCurrentPage(pageIndex)
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.no_internet)
            )
            return
        }
        showFallbackState()
    }

    /**
     * The GS counterpart of fetchRecentNews. The URL is the GS path, category, page parameter,
     * current page and size parameter, and only the category must be non-empty.
     */
    private fun fetchNewsByUrl(isInitialLoad: Boolean, isGs: Boolean) {
        if (AppUtils.isNetworkAvailable(this)) {
            showLoadingState()
            if (!TextUtils.isEmpty(AppConstants.SessionState.currentCategory())) {
                val fullUrl = AppConfig.getGsNewsPath() +
                        AppConstants.SessionState.currentCategory() +
                        AppConstants.CategoryState.pageParam() +
                        AppConstants.SessionState.currentPage() +
                        AppConstants.CategoryState.sizeParam()
                hasMoreArticles = false
                apiService?.fetch(fullUrl)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(createResponseCallback(isInitialLoad, isGs, AppConstants.SessionState.currentPage()))
                return
            }
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.incomplete_url)
            )
            return
        }
        if (findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing || isRefreshing) {
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing = false
            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
            AppConstants.SessionState.setCurrentPage(pageIndex)
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.no_internet)
            )
            return
        }
        showFallbackState()
    }

    /**
     * Requests one page of a category or of the magazine. The page number comes in as an argument
     * rather than from the session, while the parser choice follows the session's GS flag.
     */
    private fun fetchCategoryNews(
        categoryUrl: String,
        subCategoryId: String,
        page: Int,
        sectionSlug: String,
        isInitialLoad: Boolean,
        loadMagazine: Boolean
    ) {
        if (AppUtils.isNetworkAvailable(this)) {
            showLoadingState()
            hasMoreArticles = false
            // The magazine is loaded when asked for, or when categoryUrl itself starts with the
            // magazine path; both build the magazine path, page parameter, page and size
            // parameter.
            if (loadMagazine) {
                val fullUrl = AppConfig.getMagazinePath() +
                        AppConstants.CategoryState.pageParam() +
                        page +
                        AppConstants.CategoryState.sizeParam()
                apiService?.fetch(fullUrl)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(createResponseCallback(isInitialLoad, AppConstants.SessionState.isGsSource(), page))
                return
            }
            if (categoryUrl.startsWith(AppConfig.getMagazinePath())) {
                val fullUrl = AppConfig.getMagazinePath() +
                        AppConstants.CategoryState.pageParam() +
                        page +
                        AppConstants.CategoryState.sizeParam()
                apiService?.fetch(fullUrl)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(createResponseCallback(isInitialLoad, AppConstants.SessionState.isGsSource(), page))
                return
            }
            // Otherwise all three parts must be non-empty, and the URL is categoryUrl,
            // subCategoryId, page parameter, page, section key, sectionSlug and size parameter.
            if (categoryUrl != "" && subCategoryId != "" && sectionSlug != "") {
                val fullUrl = categoryUrl + subCategoryId +
                        AppConstants.CategoryState.pageParam() +
                        page +
                        AppConstants.CategoryState.sectionKey() +
                        sectionSlug +
                        AppConstants.CategoryState.sizeParam()
                apiService?.fetch(fullUrl)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(createResponseCallback(isInitialLoad, AppConstants.SessionState.isGsSource(), page))
                return
            }
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.incomplete_url)
            )
            return
        }
        if (findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing || isRefreshing) {
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing = false
            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
            AppConstants.SessionState.setCurrentPage(pageIndex)
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.no_internet)
            )
            return
        }
        showFallbackState()
    }

    /**
     * Starts loading the page after the current one, routed by the same session flags as loadNews
     * but with isInitialLoad false. pageIndex keeps the page before the increment so failure paths
     * can restore it.
     */
    fun loadNextPage() {
        if (findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing) {
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing = false
        }
        pageIndex = AppConstants.SessionState.currentPage()
        if (AppUtils.isNetworkAvailable(this)) {
            AppConstants.SessionState.setCurrentPage(AppConstants.SessionState.currentPage() + 1)
            // When the incremented page equals lastPage(), nothing is requested and the page goes
            // back to pageIndex. Example: current page 4 and lastPage 5 keep 4 in pageIndex, make
            // 5 current, find them equal and return to 4.
            if (AppConstants.SessionState.lastPage() != AppConstants.SessionState.currentPage()) {
                findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.VISIBLE
                if (AppConstants.SessionState.isRecent()) {
                    fetchRecentNews(false, AppConstants.SessionState.isGsSource())
                } else {
                    if (AppConstants.SessionState.isCategoryMode()) {
                        if (AppConstants.SessionState.isGsSource()) {
                            fetchNewsByUrl(false, AppConstants.SessionState.isGsSource())
                            return
                        }
                        categoryUrl = AppConstants.SessionState.currentCategoryUrl()
                        subCategoryUrl = AppConstants.SessionState.currentSubCategoryUrl()
                        sectionUrl = AppConstants.SessionState.currentSection()
                        if (!TextUtils.isEmpty(AppConstants.SessionState.currentCategoryUrl()) &&
                            !TextUtils.isEmpty(AppConstants.SessionState.currentSubCategoryUrl()) &&
                            !TextUtils.isEmpty(AppConstants.SessionState.currentSection())
                        ) {
                            fetchCategoryNews(
                                AppConstants.SessionState.currentCategoryUrl(),
                                AppConstants.SessionState.currentSubCategoryUrl(),
                                AppConstants.SessionState.currentPage(),
                                AppConstants.SessionState.currentSection(),
                                false,
                                false
                            )
                            return
                        }
                    } else {
                        categoryUrl = AppConstants.SessionState.currentCategoryUrl()
                        subCategoryUrl = AppConstants.SessionState.currentSubCategoryUrl()
                        sectionUrl = AppConstants.SessionState.currentSection()
                        if (AppConstants.SessionState.currentCategoryUrl() != "" &&
                            AppConstants.SessionState.currentSubCategoryUrl() != "" &&
                            AppConstants.SessionState.currentSection() != ""
                        ) {
                            if (!AppConstants.SessionState.isGsSource()) {
                                fetchCategoryNews(
                                    AppConstants.SessionState.currentCategoryUrl(),
                                    AppConstants.SessionState.currentSubCategoryUrl(),
                                    AppConstants.SessionState.currentPage(),
                                    AppConstants.SessionState.currentSection(),
                                    false,
                                    true
                                )
                                return
                            }
                            fetchNewsByUrl(false, AppConstants.SessionState.isGsSource())
                            return
                        }
                    }
                    // Reached when a required URL part is empty; a connection failure message
                    // replaces the request.
                    MessageHelper.MessageDisplayer.showError(
                        this,
                        getString(R.string.connection_failure)
                    )
                }
            } else {
                AppConstants.SessionState.setCurrentPage(pageIndex)
            }
        } else {
            // Offline the page was not incremented. When it differs from lastPage() the
            // no-internet message shows and the current page is recorded as previous; otherwise
            // pageIndex, equal to the current page, is written back.
            if (AppConstants.SessionState.lastPage() != AppConstants.SessionState.currentPage()) {
                MessageHelper.MessageDisplayer.showError(
                    this,
                    getString(R.string.no_internet)
                )
                AppConstants.SessionState.setPreviousPage(AppConstants.SessionState.currentPage())
            } else {
                AppConstants.SessionState.setCurrentPage(pageIndex)
            }
            isRefreshing = false
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing = false
            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
        }
    }

    private fun handleIntentExtras() {
        // Logs the screen view, registers the receiver for the HomeActivityListService action and
        // hides the keyboard, then reads the launch extras.
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            null,
            AppConstants.AnalyticsKeys.eventKey(),
            AppConstants.AnalyticsKeys.screenValue(),
            sourceScreen
        )
        registerReceiver(sectionsReceiver, IntentFilter("com.lanlatec.HomeActivityListService"))
        hideKeyboard(this)
        val bundleExtras = intent.extras
        if (bundleExtras != null) {
            val prefKeys = AppConstants.PrefKeys
            fromHome = bundleExtras.getBoolean(prefKeys.fromHomeKey(), false)
            fromDetail = bundleExtras.getBoolean(prefKeys.fromDetailKey(), false)
            // A launch from neither the detail nor the home screen takes the article URL from the
            // extras. A launch from either keeps the current URL and, when the session marks it as
            // coming from a notification, restores the list from the shared copies the open
            // methods wrote.
            if (!fromDetail && !fromHome) {
                val articleUrlExtra = bundleExtras.getString(prefKeys.articleUrlKey(), "")
                articleUrl = articleUrlExtra
            } else {
                if (AppConstants.SessionState.isFromNotification()) {
                    Log.e("is_from_home arrayRecentNewsResponse-------------", recentArticles.size.toString())
                    Log.e("is_from_home  arrayGSNewsResponse-------------", gsArticles.size.toString())
                    if (AppConstants.SessionState.isGsSource()) {
                        if (prefKeys.gsArticleList().size > 0) {
                            gsArticles.clear()
                            gsArticles.addAll(prefKeys.gsArticleList())
                        }
                    } else if (prefKeys.recentArticleList().size > 0) {
                        recentArticles.clear()
                        recentArticles.addAll(prefKeys.recentArticleList())
                    }
                }
            }
        }
        // Always ends in loadNews, whatever the extras held.
        loadNews()
    }

    private fun setupListeners() {
        findViewById<FrameLayout>(ViewIds.LIST_FRAME).setOnClickListener(this)
        findViewById<FrameLayout>(ViewIds.LIST_FRAME).setOnClickListener(this)
        findViewById<TextViewCustom>(ViewIds.RETRY_BUTTON).setOnClickListener(this)
        findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).setOnClickListener(this)
        // Pull-to-refresh goes through refreshList, which reloads only when the list is scrolled
        // to the top.
        findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).setOnRefreshListener {
            refreshList()
        }

        findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // A drag arms paging; the first onScrolled that reaches the threshold consumes
                    // the flag.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        setLoadingMoreFlag(true)
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Upward scrolls never load a page.
                    if (dy < 0) return
                    val visibleItemCount = recyclerView.childCount
                    val totalItemCount = layoutManager.itemCount
                    var firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    // The lock is on the listener object itself; its callbacks run on the main
                    // thread.
                    synchronized(this) {
                        if (!isRefreshing) {
                            firstVisibleItem += 5
                            // Paging starts when the items left below the visible ones are within
                            // the first visible position plus 5. With 20 items, 6 visible and a
                            // value of 9, 20 - 6 = 14 and 9 + 5 = 14, so loading starts.
                            if (totalItemCount - visibleItemCount <= firstVisibleItem && isLoadingMore()) {
                                setLoadingMoreFlag(false)
                                if (AppUtils.isNetworkAvailable(this@ListingActivity)) {
                                    // isRefreshing stays true until the request ends, which blocks
                                    // further triggers meanwhile.
                                    isRefreshing = true
                                    loadNextPage()
                                } else {
                                    isRefreshing = false
                                    MessageHelper.MessageDisplayer.showError(
                                        this@ListingActivity,
                                        getString(R.string.no_internet)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Removes the first DocumentsItem whose heading is null and returns at once, so the loop never
     * runs on over shifted indices; one such item goes per call.
     */
    private fun removeNullGsItems() {
        if (gsArticles.size > 0) {
            for (idx in 0 until gsArticles.size) {
                if (gsArticles[idx] is DocumentsItem) {
                    if ((gsArticles[idx] as DocumentsItem).heading == null) {
                        gsArticles.removeAt(idx)
                        gsAdapter?.notifyDataSetChanged()
                        return
                    }
                }
            }
        }
    }

    /**
     * Does the same for ArticleItem and records the removal in pendingPlaceholder, so
     * openRecentArticle can put an empty item back at the end of the copied list.
     */
    private fun removeNullRecentItems() {
        try {
            if (recentArticles.size > 0) {
                for (idx in 0 until recentArticles.size) {
                    if (recentArticles[idx] is ArticleItem) {
                        if ((recentArticles[idx] as ArticleItem).heading == null) {
                            pendingPlaceholder = true
                            recentArticles.removeAt(idx)
                            recentAdapter?.notifyDataSetChanged()
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Binds the current feed's list to the recycler view, switches between list and no-data views
     * and writes an ads-free JSON copy of the list to preferences. insertAdsInLoadedNews calls it
     * after placing ads.
     */
    private fun updateUi() {
        dataLoaded = false
        findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isEnabled = true
        // The typeface is loaded from assets on every call but used only when an adapter is
        // created.
        val customFont = Typeface.createFromAsset(assets, resources.getString(R.string.hind_vadodara_font))
        val prefKeys = AppConstants.PrefKeys
        val cachedList: String
        if (AppConstants.SessionState.isGsSource()) {
            // An empty GS list hides the list views and shows the no-data text, and still shows
            // the footer through showListContainer.
            if (gsArticles.size <= 0) {
                findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.LIST_CONTAINER).visibility = View.GONE
                findViewById<TextViewCustom>(ViewIds.NO_DATA_TEXT).visibility = View.VISIBLE
                findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.GONE
                showListContainer()
            } else {
                findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.VISIBLE
                // Records which selection the cache belongs to; loadCachedData and
                // showFallbackState compare against this key.
                PrefUtils.setPrefString(
                    this,
                    prefKeys.savedCategoryKey(),
                    AppConstants.SessionState.currentCategory(),
                    prefKeys.prefFileName()
                )
                findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).visibility = View.VISIBLE
                findViewById<RelativeLayout>(ViewIds.LIST_CONTAINER).visibility = View.VISIBLE
                findViewById<TextViewCustom>(ViewIds.NO_DATA_TEXT).visibility = View.GONE
                removeNullGsItems()
                val dataList = ArrayList<Any>()
                // Walking from the end lets removeAt run without shifting the indices still to
                // visit, and prepending keeps dataList in list order. Example: [A1, ad, A without
                // id, A2] leaves the list as [A1, ad, A2] and caches [A1, A2]. Ads are neither
                // removed nor cached.
                for (idx in gsArticles.indices.reversed()) {
                    val item = gsArticles[idx]
                    if (item is DocumentsItem) {
                        if (item.articleId != null) {
                            dataList.add(0, item)
                        } else {
                            gsArticles.removeAt(idx)
                        }
                    }
                }
                // The adapter is created once around the list object and afterwards only notified.
                if (gsAdapter == null) {
                    gsAdapter = NewsListAdapter(this, gsArticles, customFont)
                    findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter = gsAdapter
                } else {
                    gsAdapter?.notifyDataSetChanged()
                }
                cachedList = Gson().toJson(dataList)
                PrefUtils.setPrefString(this, prefKeys.gsCacheKey(), cachedList, prefKeys.prefFileName())
            }
        } else if (recentArticles.size <= 0) {
            findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.GONE
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.LIST_CONTAINER).visibility = View.GONE
            findViewById<TextViewCustom>(ViewIds.NO_DATA_TEXT).visibility = View.VISIBLE
        } else {
            findViewById<FrameLayout>(ViewIds.LIST_FRAME).visibility = View.VISIBLE
            // The recent feed is keyed by category and the category or magazine views by section,
            // matching the checks in loadCachedData and showFallbackState.
            if (AppConstants.SessionState.isRecent()) {
                PrefUtils.setPrefString(
                    this,
                    prefKeys.savedCategoryKey(),
                    AppConstants.SessionState.currentCategory(),
                    prefKeys.prefFileName()
                )
            } else {
                PrefUtils.setPrefString(
                    this,
                    prefKeys.savedCategoryKey(),
                    AppConstants.SessionState.currentSection(),
                    prefKeys.prefFileName()
                )
            }
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).visibility = View.VISIBLE
            findViewById<RelativeLayout>(ViewIds.LIST_CONTAINER).visibility = View.VISIBLE
            findViewById<TextViewCustom>(ViewIds.NO_DATA_TEXT).visibility = View.GONE
            removeNullRecentItems()
            val dataList = ArrayList<Any>()
            // Same reverse walk as for the GS list, keeping ArticleItem entries that have a
            // documentId.
            for (idx in recentArticles.indices.reversed()) {
                val item = recentArticles[idx]
                if (item is ArticleItem) {
                    if (item.documentId != null) {
                        dataList.add(0, item)
                    } else {
                        recentArticles.removeAt(idx)
                    }
                }
            }
            if (recentAdapter == null) {
                recentAdapter = MixedListAdapter(this, recentArticles, customFont)
                findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter = recentAdapter
            } else {
                recentAdapter?.notifyDataSetChanged()
            }
            cachedList = Gson().toJson(dataList)
            PrefUtils.setPrefString(this, prefKeys.categoryCacheKey(), cachedList, prefKeys.prefFileName())
        }
        // Runs on every branch, including the empty ones.
        showListContainer()
        findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
        // Clears the in-flight flag, so scroll paging may start again once ads and list are in
        // place.
        isRefreshing = false
    }

    /**
     * Entry point for loadNews, onComplete and onActivityResult; onAdsLoaded calls
     * insertAdsInLoadedNews directly.
     */
    private fun insertAds() {
        insertAdsInLoadedNews()
    }

    /**
     * Places native ads and custom article ads into recentArticles and then gsArticles, then calls
     * updateUi. Slot positions live in AppConstants.PrefKeys and in nativeAdCount and
     * customAdCount, so they carry over between calls until onActivityResult or refreshList resets
     * them; initViews resets only the custom position.
     */
    private fun insertAdsInLoadedNews() {
        // lifecycleScope runs on the main dispatcher with immediate dispatch and this block never
        // suspends, so when called on the main thread it finishes before updateUi below runs.
        lifecycleScope.launch {
            val prefKeys = AppConstants.PrefKeys
            // adIndex is the next native slot; it moves on by adInterval() after each slot the
            // loop reaches, whether or not an ad was added there.
            var adIndex = prefKeys.firstAdIndex()
            // The range is fixed at the list size on entry, so items pushed past that end by
            // insertions are not visited in this call.
            for (index in 0 until recentArticles.size) {
                // Native ad
                if (prefKeys.nativeAds1().size > 0 && adIndex == index) {
                    // Native ads need the first feed non-empty; the second and third feeds fall
                    // back to the first when empty, so the feed picked below is never empty and
                    // the random index is in range.
                    if (recentArticles[adIndex] !is NativeAd) {
                        // Reaching position 3 resets the three feed slots to 3, 13 and 23. A slot
                        // equal to A takes the first feed, B the second, any other the third, and
                        // the matched slot moves 30 ahead. Example: if firstAdIndex() is 3 and
                        // adInterval() is 10, positions 3, 13 and 23 get feeds one, two and three,
                        // and the slots move to 33, 43 and 53.
                        if (index == 3) {
                            prefKeys.setNativeIndexA(3)
                            prefKeys.setNativeIndexB(13)
                            prefKeys.setNativeIndexC(23)
                        }
                        val nativeFeed = when (index) {
                            prefKeys.nativeIndexA() -> {
                                val data = prefKeys.nativeAds1()
                                prefKeys.setNativeIndexA(prefKeys.nativeIndexA() + 30)
                                data
                            }

                            prefKeys.nativeIndexB() -> {
                                val data = if (prefKeys.nativeAds2().isEmpty()) prefKeys.nativeAds1() else prefKeys.nativeAds2()
                                prefKeys.setNativeIndexB(prefKeys.nativeIndexB() + 30)
                                data
                            }

                            else -> {
                                val data = if (prefKeys.nativeAds3().isEmpty()) prefKeys.nativeAds1() else prefKeys.nativeAds3()
                                prefKeys.setNativeIndexC(prefKeys.nativeIndexC() + 30)
                                data
                            }
                        }
                        Log.e("NATIVE_AD_SIZE", nativeFeed.size.toString())
                        // A random ad from the chosen feed is inserted, pushing the article at
                        // adIndex down one place.
                        val randomIndex = (0..nativeFeed.size - 1).random(Random)
                        val nativeAdWrapper = nativeFeed[randomIndex]
                        recentArticles.add(adIndex, nativeAdWrapper)
                        nativeAdCount += 1
                    }
                    adIndex += prefKeys.adInterval()
                }

                // Custom ad
                prefKeys.getArticleAd()?.let {
                    it.articleList?.let { list ->
                        if (list.size > 0) {
                            // A custom slot is the custom position shifted by the native ads added
                            // so far, and slots stop once the position passes 30. An entry fits
                            // when its listIndex lies 0 to 3 below the position, and every fitting
                            // entry is inserted at that same place.
                            if (index == prefKeys.customAdPosition() + nativeAdCount && prefKeys.customAdPosition() <= 30) {
                                var customAdAdded = false
                                if (recentArticles.size >= prefKeys.customAdPosition()) {
                                    if (recentArticles[prefKeys.customAdPosition() + nativeAdCount] !is AdArticleListItem) {
                                        list.indices.forEach { i ->
                                            if (prefKeys.customAdPosition() - list[i].listIndex.toInt() == 0
                                                || prefKeys.customAdPosition() - list[i].listIndex.toInt() == 1
                                                || prefKeys.customAdPosition() - list[i].listIndex.toInt() == 2
                                                || prefKeys.customAdPosition() - list[i].listIndex.toInt() == 3
                                            ) {
                                                Log.e("CUSTOM_AD_POS", nativeAdCount.toString() + "," +
                                                        (prefKeys.customAdPosition() + nativeAdCount).toString()
                                                        + "," + prefKeys.customAdPosition() + "," + customAdCount)
                                                recentArticles.add(
                                                    prefKeys.customAdPosition() + nativeAdCount,
                                                    list[i]
                                                )
                                                customAdCount += 1
                                                customAdAdded = true
                                            }
                                        }
                                    }
                                }
                                // With no fit the position advances by 5, after a fit by 6.
                                // Example: position 5 with one native ad checks index 6; an entry
                                // with listIndex 3 fits since 5 - 3 = 2, and the position becomes
                                // 11; with no fit it becomes 10.
                                if (!customAdAdded) {
                                    prefKeys.setCustomAdPosition(prefKeys.customAdPosition() - 1)
                                }
                                prefKeys.setCustomAdPosition(prefKeys.customAdPosition() + 6)
                            }
                        }
                    }
                }
            }
            // The GS list gets the same treatment. adIndex continues from the first loop, so it
            // starts at firstAdIndex() when recentArticles is empty.
            for (index in 0 until gsArticles.size) {
                // Native ad
                if (prefKeys.nativeAds1().size > 0 && adIndex == index) {
                    if (gsArticles[adIndex] !is NativeAd) {
                        if (index == 3) {
                            prefKeys.setNativeIndexA(3)
                            prefKeys.setNativeIndexB(13)
                            prefKeys.setNativeIndexC(23)
                        }
                        val nativeFeed = when (index) {
                            prefKeys.nativeIndexA() -> {
                                val data = prefKeys.nativeAds1()
                                prefKeys.setNativeIndexA(prefKeys.nativeIndexA() + 30)
                                data
                            }

                            prefKeys.nativeIndexB() -> {
                                val data = if (prefKeys.nativeAds2().isEmpty()) prefKeys.nativeAds1() else prefKeys.nativeAds2()
                                prefKeys.setNativeIndexB(prefKeys.nativeIndexB() + 30)
                                data
                            }

                            else -> {
                                val data = if (prefKeys.nativeAds3().isEmpty()) prefKeys.nativeAds1() else prefKeys.nativeAds3()
                                prefKeys.setNativeIndexC(prefKeys.nativeIndexC() + 30)
                                data
                            }
                        }

                        val randomIndex = (0..nativeFeed.size - 1).random(Random)
                        val nativeAdWrapper = nativeFeed[randomIndex]
                        gsArticles.add(adIndex, nativeAdWrapper)
                        nativeAdCount += 1
                    }
                    adIndex += prefKeys.adInterval()
                }

                // Custom ad
                prefKeys.getArticleAd()?.let {
                    it.articleList?.let { list ->
                        if (list.size > 0) {
                            if (index == prefKeys.customAdPosition() + nativeAdCount && prefKeys.customAdPosition() <= 30) {
                                var customAdAdded = false
                                if (gsArticles.size >= prefKeys.customAdPosition()) {
                                    if (gsArticles[prefKeys.customAdPosition() + nativeAdCount] !is AdArticleListItem) {
                                        list.indices.forEach { i ->
                                            if (prefKeys.customAdPosition() - list[i].listIndex.toInt() == 0
                                                || prefKeys.customAdPosition() - list[i].listIndex.toInt() == 1
                                                || prefKeys.customAdPosition() - list[i].listIndex.toInt() == 2
                                                || prefKeys.customAdPosition() - list[i].listIndex.toInt() == 3
                                            ) {
                                                Log.e("CUSTOM_AD_POS", nativeAdCount.toString() + "," +
                                                        (prefKeys.customAdPosition() + nativeAdCount).toString()
                                                        + "," + prefKeys.customAdPosition() + "," + customAdCount)
                                                gsArticles.add(
                                                    prefKeys.customAdPosition() + nativeAdCount,
                                                    list[i]
                                                )
                                                customAdCount += 1
                                                customAdAdded = true
                                            }
                                        }
                                    }
                                }
                                if (!customAdAdded) {
                                    prefKeys.setCustomAdPosition(prefKeys.customAdPosition() - 1)
                                }
                                prefKeys.setCustomAdPosition(prefKeys.customAdPosition() + 6)
                            }
                        }
                    }
                }
            }
        }
        // Runs after the loops, binding the list with its ads in place.
        updateUi()
    }

    /**
     * Leaves for the categories screen: logs the news-open event, stores this screen as source,
     * starts CategoriesActivity unless one is already running, and finishes this screen.
     */
    private fun openCategories() {
        val prefKeys = AppConstants.PrefKeys
        prefKeys.setLoggedFlag(false)
        AdClickTracker.reset()
        val bundle = Bundle()
        bundle.putString(
            AppConstants.AnalyticsKeys.screenNameKey(),
            AppConstants.AnalyticsKeys.screenValue()
        )
        bundle.putString(
            AppConstants.AnalyticsKeys.sourceKey(),
            PrefUtils.getPrefString(
                this,
                AppConstants.AnalyticsKeys.sourcePrefKey(),
                prefKeys.prefFileName()
            ).takeIf { it.isNotEmpty() } ?: AppConstants.AnalyticsKeys.defaultSource()
        )
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            bundle,
            AppConstants.AnalyticsKeys.newsOpenEvent(),
            "",
            sourceScreen
        )
        PrefUtils.setPrefString(
            this,
            AppConstants.AnalyticsKeys.sourcePrefKey(),
            AppConstants.AnalyticsKeys.screenValue(),
            prefKeys.prefFileName()
        )
        if (!AppUtils.isActivityRunning("com.lanlatec.mobile.activity.CategoriesActivity", this)) {
            val intent = Intent(this, CategoriesActivity::class.java)
            startActivity(intent)
        }
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    private fun refreshList() {
        findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isEnabled = true
        val prefKeys = AppConstants.PrefKeys

        // A pull-to-refresh reloads only when the first item is fully visible; an empty adapter
        // counts as not at the top, so nothing is reloaded then.
        if (isListAtTop()) {
            // Resets the skipped article, the ad counters and positions and the paging state, so
            // page 1 loads from scratch and ads are placed again from the first slot.
            prefKeys.setLastOpenedUrl("")
            customAdCount = 0
            prefKeys.setCustomAdPosition(5)
            nativeAdCount = 0
            hasMoreArticles = false

            AppConstants.SessionState.setLoading(true)
            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
            // With the spinner on, onNext clears the list before adding page 1 and holds back the
            // more-articles message.
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isRefreshing = true
            AppConstants.SessionState.setPreviousPage(0)
            AppConstants.SessionState.setCurrentPage(1)
            fromHome = false
            fromDetail = false

            // Requests pass isInitialLoad false, so a refresh never shows the full-screen loader.
            // Category mode without GS needs only the category and subcategory URLs, while the
            // magazine branch needs all three parts.
            when {
                AppConstants.SessionState.isRecent() -> fetchRecentNews(false, AppConstants.SessionState.isGsSource())
                AppConstants.SessionState.isCategoryMode() -> {
                    if (AppConstants.SessionState.isGsSource()) {
                        fetchNewsByUrl(false, AppConstants.SessionState.isGsSource())
                    } else {
                        categoryUrl = AppConstants.SessionState.currentCategoryUrl()
                        subCategoryUrl = AppConstants.SessionState.currentSubCategoryUrl()
                        sectionUrl = AppConstants.SessionState.currentSection()

                        if (AppConstants.SessionState.currentCategoryUrl().isNotEmpty() &&
                            AppConstants.SessionState.currentSubCategoryUrl().isNotEmpty()
                        ) {
                            fetchCategoryNews(
                                AppConstants.SessionState.currentCategoryUrl(),
                                AppConstants.SessionState.currentSubCategoryUrl(),
                                AppConstants.SessionState.currentPage(),
                                AppConstants.SessionState.currentSection(),
                                false,
                                false
                            )
                        } else {
                            MessageHelper.MessageDisplayer.showError(
                                this,
                                getString(R.string.connection_failure)
                            )
                            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
                        }
                    }
                }
                else -> {
                    categoryUrl = AppConstants.SessionState.currentCategoryUrl()
                    subCategoryUrl = AppConstants.SessionState.currentSubCategoryUrl()
                    sectionUrl = AppConstants.SessionState.currentSection()

                    if (AppConstants.SessionState.currentCategoryUrl().isNotEmpty() &&
                        AppConstants.SessionState.currentSubCategoryUrl().isNotEmpty() &&
                        AppConstants.SessionState.currentSection().isNotEmpty()) {

                        fetchCategoryNews(
                            AppConstants.SessionState.currentCategoryUrl(),
                            AppConstants.SessionState.currentSubCategoryUrl(),
                            AppConstants.SessionState.currentPage(),
                            AppConstants.SessionState.currentSection(),
                            false,
                            true
                        )
                    } else {
                        MessageHelper.MessageDisplayer.showError(
                            this,
                            getString(R.string.connection_failure)
                        )
                        findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Only makes the footer frame visible; showFallbackState hides the same frame when there is
     * nothing to show.
     */
    private fun showListContainer() {
        findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.VISIBLE
    }

    /**
     * True when the first item is completely visible. Both outcomes hide the load-more progress,
     * and a true result also enables swipe refresh. The adapter is never null because initViews
     * sets a placeholder.
     */
    private fun isListAtTop(): Boolean {
        val adapter = findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).adapter!!
        val itemCount = adapter.itemCount
        return if (itemCount == 0) false
        else if ((findViewById<RecyclerView>(ViewIds.RECYCLER_VIEW).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
            findViewById<SwipeRefreshLayout>(ViewIds.SWIPE_REFRESH).isEnabled = true
            true
        } else {
            findViewById<View>(ViewIds.LOAD_MORE_PROGRESS).visibility = View.GONE
            false
        }
    }

    /**
     * Handles the retry button: disables it for retryDelay() milliseconds, then reloads while
     * online or shows the cached fallback while offline.
     */
    private fun retryLoad() {
        // Stays set until SectionsReceiver sees its broadcast and calls loadNews.
        retryInProgress = true
        findViewById<TextViewCustom>(ViewIds.RETRY_BUTTON).isEnabled = false
        val prefKeys = AppConstants.PrefKeys
        // Re-enable the retry button after a delay to avoid repeated taps
        Handler().postDelayed({
            findViewById<TextViewCustom>(ViewIds.RETRY_BUTTON).isEnabled = true
        }, prefKeys.retryDelay().toLong())
        if (AppUtils.isNetworkAvailable(this)) {
            findViewById<AVLoadingIndicatorView>(ViewIds.LOADING_INDICATOR).visibility = View.VISIBLE
            showLoadingState()
            if (AppConstants.SessionState.isGsSource()) {
                // Clearing the current list makes loadNews fetch it instead of reusing it.
                gsArticles.clear()
                gsAdapter?.notifyDataSetChanged()
            } else {
                recentArticles.clear()
                recentAdapter?.notifyDataSetChanged()
            }
            // A settings value of "--" sends the retry through fetchHomeConfig instead of
            // loading news directly.
            if (PrefUtils.getStoredString(this, prefKeys.settingsKey(), prefKeys.settingsFileName()) == "--") {
                fetchHomeConfig()
            } else {
                loadNews()
            }
        } else {
            MessageHelper.MessageDisplayer.showError(
                this,
                getString(R.string.no_internet)
            )
            showFallbackState()
        }
    }

    /**
     * Shows the network panel and fills the list from cached JSON when the cache matches the
     * current selection, hiding the footer when nothing can be shown.
     */
    private fun showFallbackState() {
        findViewById<RelativeLayout>(ViewIds.NETWORK_PANEL).visibility = View.VISIBLE
        findViewById<FrameLayout>(ViewIds.PROGRESS_FRAME).visibility = View.GONE
        val session = AppConstants.SessionState
        val prefKeys = AppConstants.PrefKeys
        // The key updateUi saved last, also when this screen started online.
        savedCategory = PrefUtils.getPrefString(this, prefKeys.savedCategoryKey(), prefKeys.prefFileName())
        // For the GS feed with a matching category the GS cache is used; with a different category
        // the recent cache is tried. An empty GS cache keeps the lists already in memory unless
        // both are empty.
        if (session.isGsSource()) {
            if (session.currentCategory().equals(savedCategory, ignoreCase = true)) {
                val cachedGsJson = PrefUtils.getPrefString(this, prefKeys.gsCacheKey(), prefKeys.prefFileName())
                if (!TextUtils.isEmpty(cachedGsJson)) {
                    gsArticles.clear()
                    gsAdapter?.notifyDataSetChanged()
                    gsArticles.addAll(gson.fromJson<ArrayList<DocumentsItem>>(
                        cachedGsJson,
                        object : TypeToken<ArrayList<DocumentsItem>>() {}.type
                    ))
                    if (gsArticles.size <= 0) {
                        findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.GONE
                        return
                    }
                } else if (gsArticles.size <= 0 && recentArticles.size <= 0) {
                    findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.GONE
                    return
                }
            } else {
                val cachedNewsJson = PrefUtils.getPrefString(this, prefKeys.categoryCacheKey(), prefKeys.prefFileName())
                if (!TextUtils.isEmpty(cachedNewsJson)) {
                    recentArticles.clear()
                    recentAdapter?.notifyDataSetChanged()
                    recentArticles.addAll(gson.fromJson<ArrayList<ArticleItem>>(
                        cachedNewsJson,
                        object : TypeToken<ArrayList<ArticleItem>>() {}.type
                    ))
                }
                if (gsArticles.size <= 0 && recentArticles.size <= 0) {
                    findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.GONE
                    return
                }
            }
        } else if (!session.currentCategory().equals(savedCategory, ignoreCase = true)) {
            if (!session.currentSection().equals(savedCategory, ignoreCase = true)) {
                return
            }
            val cachedNewsJson = PrefUtils.getPrefString(this, prefKeys.categoryCacheKey(), prefKeys.prefFileName())
            if (!TextUtils.isEmpty(cachedNewsJson)) {
                recentArticles.clear()
                recentAdapter?.notifyDataSetChanged()
                recentArticles.addAll(gson.fromJson<ArrayList<ArticleItem>>(
                    cachedNewsJson,
                    object : TypeToken<ArrayList<ArticleItem>>() {}.type
                ))
                if (recentArticles.size <= 0) {
                    findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.GONE
                    return
                }
            } else {
                val cachedGsJson = PrefUtils.getPrefString(this, prefKeys.gsCacheKey(), prefKeys.prefFileName())
                if (!TextUtils.isEmpty(cachedGsJson)) {
                    gsArticles.clear()
                    gsAdapter?.notifyDataSetChanged()
                    gsArticles.addAll(gson.fromJson<ArrayList<DocumentsItem>>(
                        cachedGsJson,
                        object : TypeToken<ArrayList<DocumentsItem>>() {}.type
                    ))
                }
                if (gsArticles.size <= 0 && recentArticles.size <= 0) {
                    findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.GONE
                    return
                }
            }
        } else {
            val cachedNewsJson = PrefUtils.getPrefString(this, prefKeys.categoryCacheKey(), prefKeys.prefFileName())
            if (!TextUtils.isEmpty(cachedNewsJson)) {
                recentArticles.clear()
                recentAdapter?.notifyDataSetChanged()
                recentArticles.addAll(gson.fromJson<ArrayList<ArticleItem>>(
                    cachedNewsJson,
                    object : TypeToken<ArrayList<ArticleItem>>() {}.type
                ))
                if (recentArticles.size <= 0) {
                    findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.GONE
                    return
                }
            } else {
                val cachedGsJson = PrefUtils.getPrefString(this, prefKeys.gsCacheKey(), prefKeys.prefFileName())
                if (!TextUtils.isEmpty(cachedGsJson)) {
                    gsArticles.clear()
                    gsAdapter?.notifyDataSetChanged()
                    gsArticles.addAll(gson.fromJson<ArrayList<DocumentsItem>>(
                        cachedGsJson,
                        object : TypeToken<ArrayList<DocumentsItem>>() {}.type
                    ))
                }
                if (gsArticles.size <= 0 && recentArticles.size <= 0) {
                    findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.GONE
                    return
                }
            }
        }
        // The lists were filled in place, so the existing adapters are only notified; updateUi is
        // not called.
        recentAdapter?.notifyDataSetChanged()
        gsAdapter?.notifyDataSetChanged()
        findViewById<FrameLayout>(ViewIds.FOOTER_FRAME).visibility = View.VISIBLE
    }

    /**
     * The opposite of the first two steps of showFallbackState: the network panel goes away and
     * the progress frame appears.
     */
    private fun showLoadingState() {
        findViewById<RelativeLayout>(ViewIds.NETWORK_PANEL).visibility = View.GONE
        findViewById<FrameLayout>(ViewIds.PROGRESS_FRAME).visibility = View.VISIBLE
    }

    /**
     * Receives the HomeActivityListService broadcast registered in handleIntentExtras.
     */
    inner class SectionsReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("wsCalledHomeActivity") && intent.getBooleanExtra(
                    "wsCalledHomeActivity",
                    false
                )
            ) {
                if (!fromDetail && !fromHome) {
                    fromDetail = false
                    fromHome = false
                }
                // Only a pending retry reloads; it runs loadNews once and clears the flag so later
                // broadcasts do nothing.
                if (retryInProgress) {
                    retryInProgress = false
                    loadNews()
                }
            }
        }
    }
}
