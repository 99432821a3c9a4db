package com.lanlatec.mobile.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import app.adapters.NewsPagerAdapter
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils
import app.api.AdClickTracker
import app.config.AppConfig
import app.model.ArticleDetailsResponse
import app.model.ArticleItem
import app.model.DocumentsItem
import app.model.GSPlusResponse
import app.model.NewsResponse
import app.ui2.HomeActivity2
import com.lanlatec.R
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.viewpagertransformer.VerticalPageTransformer
import com.lanlatec.viewpagertransformer.VerticalViewPager
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import java.net.URLEncoder

/**
 * The article reader. Its pager shows one NewsDetailFragment per article of the shared list the
 * list screen filled: the GS list when SessionState.isGsSource(), otherwise the recent list. The
 * last page is an empty, heading-less item; reaching it loads the feed's next page. Opened with a
 * category and article slug (deep link or notification), it fetches that article and shows it.
 */
class HomeActivity : HomeActivity2() {

    /** The pages register themselves; the selected page is refreshed on every page change. */
    interface PageRefreshListener {
        fun refresh()
    }

    private var pageRefreshListener: PageRefreshListener? = null

    /**
     * Told (connected, noInternet) when a page load ends without articles: (false, true) when the
     * network failed, (false, false) when the feed has no more articles. Every page sets one as
     * its view is made; only the last (heading-less) page's is kept, as only that page shows them.
     */
    private var networkStatusListener: ((Boolean?, Boolean) -> Unit)? = null
    private var pageStatusListener: ((Boolean?, Boolean) -> Unit)? = null

    private var pagerAdapter: NewsPagerAdapter? = null
    private lateinit var typeface: Typeface
    private var currentPosition = 0
    private var loading = false

    /** The page the session rolls back to when a load brings no articles. */
    private var previousPage = 1

    private var categorySlug = ""
    private var articleSlug = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f.arguments?.getBoolean("isLastItem") == true) networkStatusListener = pageStatusListener
            }
        }, false)
        typeface = Typeface.createFromAsset(assets, resources.getString(R.string.hind_vadodara_font))
        initViews()

        val bundle = intent.extras
        if (bundle != null) {
            // A link and a notification carry the article slug under articleUrlKey and its
            // category under categorySlugKey; the list screen sends neither pair.
            articleSlug = bundle.getString(AppConstants.NotificationKeys.articleUrlKey, "")
            categorySlug = bundle.getString(AppConstants.NotificationKeys.categorySlugKey, "")
            currentPosition = bundle.getInt("selectedPosition", AppConstants.PrefKeys.selectedPosition())
        } else {
            currentPosition = AppConstants.PrefKeys.selectedPosition()
        }

        if (!TextUtils.isEmpty(categorySlug) && !TextUtils.isEmpty(articleSlug)) {
            AppConstants.SessionState.setFromNotificationFlag(
                bundle!!.getBoolean(AppConstants.PrefKeys.notificationFlagKey, false) ||
                        bundle.getBoolean(AppConstants.PrefKeys.deepLinkFlagKey, false)
            )
            fetchArticle()
        } else {
            showArticles()
        }
    }

    private fun initViews() {
        val viewPager = findViewById<VerticalViewPager>(R.id.viewPager)
        viewPager.setPageTransformer(true, VerticalPageTransformer())
        viewPager.overScrollMode = View.OVER_SCROLL_NEVER
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPosition = position
                pageRefreshListener?.refresh()
                updateShareButton()
                if (position == articleCount() - 1) {
                    loadNextPage()
                }
            }
        })

        findViewById<FrameLayout>(R.id.ivMainBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<FrameLayout>(R.id.ivMainShare).setOnClickListener {
            shareArticle()
        }

        findViewById<TextViewCustom>(R.id.retryButton).setOnClickListener {
            if (AppUtils.isNetworkAvailable(this)) {
                findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.GONE
                fetchArticle()
            } else {
                MessageHelper.MessageDisplayer.show(this, getString(R.string.no_internet))
            }
        }
    }

    fun setPageRefreshListener(listener: PageRefreshListener) {
        pageRefreshListener = listener
    }

    fun setNetworkStatusListener(listener: (Boolean?, Boolean) -> Unit) {
        pageStatusListener = listener
    }

    /** Back from a single article or a photo, the share link is this reader's article again. */
    override fun onRestart() {
        super.onRestart()
        updateShareButton()
    }

    private fun articleCount(): Int =
        if (AppConstants.SessionState.isGsSource()) AppConstants.PrefKeys.gsArticleList().size
        else AppConstants.PrefKeys.recentArticleList().size

    /**
     * Shows the shared list at currentPosition. A heading-less item is appended as the last page
     * unless the list already ends with one; a list without articles loads the feed's current page.
     */
    private fun showArticles() {
        val isGs = AppConstants.SessionState.isGsSource()
        val hasArticles: Boolean
        if (isGs) {
            val list = AppConstants.PrefKeys.gsArticleList()
            if (list.isEmpty() || list[list.size - 1].heading != null) list.add(DocumentsItem())
            hasArticles = list.size > 1
        } else {
            val list = AppConstants.PrefKeys.recentArticleList()
            if (list.isEmpty() || list[list.size - 1].heading != null) list.add(ArticleItem())
            hasArticles = list.size > 1
        }

        val viewPager = findViewById<VerticalViewPager>(R.id.viewPager)
        if (pagerAdapter == null) {
            pagerAdapter = NewsPagerAdapter(
                this,
                supportFragmentManager,
                AppConstants.PrefKeys.recentArticleList(),
                AppConstants.PrefKeys.gsArticleList(),
                isGs,
                typeface
            )
            viewPager.adapter = pagerAdapter
        } else {
            pagerAdapter?.notifyDataSetChanged()
        }
        currentPosition = currentPosition.coerceIn(0, articleCount() - 1)
        viewPager.currentItem = currentPosition
        updateShareButton()

        if (!hasArticles) {
            // The current page itself is loaded, so a failure rolls back to the page before it.
            previousPage = AppConstants.SessionState.currentPage() - 1
            fetchPage()
        } else if (currentPosition == articleCount() - 1) {
            loadNextPage()
        }
    }

    /**
     * Hides share on the heading-less last page. Otherwise shows it and keeps the current
     * article's category slug and URL for its link.
     */
    fun updateShareButton() {
        val position = findViewById<VerticalViewPager>(R.id.viewPager).currentItem
        var heading: String? = null
        var category: String? = null
        var article: String? = null
        if (AppConstants.SessionState.isGsSource()) {
            AppConstants.PrefKeys.gsArticleList().getOrNull(position)?.let {
                heading = it.heading
                category = it.categorySlug
                article = it.articleUrl
            }
        } else {
            AppConstants.PrefKeys.recentArticleList().getOrNull(position)?.let {
                heading = it.heading
                category = it.categorySlug
                article = it.articleUrl
            }
        }
        if (heading == null) {
            findViewById<FrameLayout>(R.id.ivMainShare).visibility = View.INVISIBLE
        } else {
            findViewById<FrameLayout>(R.id.ivMainShare).visibility = View.VISIBLE
            AppConstants.CategoryState.selectedCategorySlug = category ?: ""
            AppConstants.CategoryState.selectedArticleUrl = article ?: ""
        }
    }

    private fun shareArticle() {
        val category = AppConstants.CategoryState.selectedCategoryId
        val article = AppConstants.CategoryState.selectedArticleId
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(article)) {
            MessageHelper.MessageDisplayer.show(this, getString(R.string.share_artcile_not_found))
            return
        }
        val link = PrefUtils.getPrefStringValue(
            this,
            AppConstants.PrefKeys.shareKey,
            AppConstants.PrefKeys.shareFile
        ) + AppConfig.newsPath + category + AppConfig.slash + URLEncoder.encode(article, "UTF-8")
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = resources.getString(R.string.text_plain)
        shareIntent.putExtra(Intent.EXTRA_TEXT, link)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.checkout_this))
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_news_via)))
    }

    /**
     * Moves the session to the next page and loads it, unless that page is the one known to be
     * empty (lastPage). Called on reaching the last page and by a page's try-again button.
     */
    fun loadNextPage() {
        if (loading) return
        val session = AppConstants.SessionState
        previousPage = session.currentPage()
        session.setCurrentPage(previousPage + 1)
        if (session.lastPage() == session.currentPage()) {
            session.setCurrentPage(previousPage)
            networkStatusListener?.invoke(false, false)
            return
        }
        fetchPage()
    }

    /**
     * The feed URL of a page, built as the list screen builds it for the same session state, or
     * "" when a part of it is missing.
     */
    private fun feedUrl(page: Int): String {
        val session = AppConstants.SessionState
        val params = AppConstants.CategoryState
        if (session.isRecent()) {
            val baseUrl = if (session.currentCategory() == AppConstants.DefaultCategories.defaultValue()) {
                AppConfig.getArticleSectionPath()
            } else {
                AppConfig.getArticleListPath() + session.currentSectionId()
            }
            if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(session.currentCategory())) return ""
            return baseUrl + params.pageIndexParam() + page + params.sectionParam() +
                    session.currentCategory() + params.sizeParam()
        }
        if (session.isGsSource()) {
            if (TextUtils.isEmpty(session.currentCategory())) return ""
            return AppConfig.getGsNewsPath() + session.currentCategory() + params.pageParam() + page +
                    params.sizeParam()
        }
        val categoryUrl = session.currentCategoryUrl()
        if (!session.isCategoryMode() || categoryUrl.startsWith(AppConfig.getMagazinePath())) {
            return AppConfig.getMagazinePath() + params.pageParam() + page + params.sizeParam()
        }
        if (TextUtils.isEmpty(categoryUrl) || TextUtils.isEmpty(session.currentSubCategoryUrl()) ||
            TextUtils.isEmpty(session.currentSection())
        ) return ""
        return categoryUrl + session.currentSubCategoryUrl() + params.pageParam() + page +
                params.sectionKey() + session.currentSection() + params.sizeParam()
    }

    /** Loads the session's current page; every path without articles rolls back to previousPage. */
    private fun fetchPage() {
        val session = AppConstants.SessionState
        if (!AppUtils.isNetworkAvailable(this)) {
            session.setCurrentPage(previousPage)
            MessageHelper.MessageDisplayer.showError(this, getString(R.string.no_internet))
            networkStatusListener?.invoke(false, true)
            return
        }
        val url = feedUrl(session.currentPage())
        if (url.isEmpty()) {
            session.setCurrentPage(previousPage)
            MessageHelper.MessageDisplayer.showError(this, getString(R.string.incomplete_url))
            networkStatusListener?.invoke(false, false)
            return
        }
        loading = true
        apiService?.fetch(url)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createPageCallback())
    }

    /** The article page around heading, both sub-headings and body, as the list screen builds it. */
    private fun buildHtml(heading: String?, subHeadingOne: String?, subHeadingTwo: String?, content: String?): String {
        val prefKeys = AppConstants.PrefKeys
        return AppConstants.HtmlTemplate.header() + heading +
                "        </h3>\n\n<h4>\n" + prefKeys.fontTag() +
                subHeadingOne + "</font>\n        </h4>\n<h4>\n" +
                prefKeys.fontTag() + subHeadingTwo +
                "</font>\n        </h4>\n<div class=\"custom-table\"> <font color='#000000'>" +
                content + "</font></div>\n" +
                AppConstants.HtmlTemplate.footer()
    }

    /**
     * A page with articles replaces the last (heading-less) page with them and a new last page.
     * The article whose id equals lastOpenedUrl is left out once, as in the list.
     */
    private fun createPageCallback(): DisposableObserver<Response<ResponseBody>> {
        val callback = object : DisposableObserver<Response<ResponseBody>>() {
            private var added = false

            override fun onNext(response: Response<ResponseBody>) {
                try {
                    if (response.code() != AppConstants.StatusCodes.success()) return
                    val body = String(response.body()!!.bytes(), Charsets.UTF_8)
                    val prefKeys = AppConstants.PrefKeys
                    if (AppConstants.SessionState.isGsSource()) {
                        val gsResponse = gson.fromJson(body, GSPlusResponse::class.java)
                        if (gsResponse?.getCode() != AppConstants.StatusCodes.success()) return
                        val documents = gsResponse.getData()?.getDocuments() ?: return
                        if (documents.isEmpty()) return
                        val list = prefKeys.gsArticleList()
                        if (list.isNotEmpty() && list[list.size - 1].heading == null) list.removeAt(list.size - 1)
                        for (item in documents) {
                            item.content = buildHtml(item.heading, item.subHeadingOne, item.subHeadingTwo, item.content)
                            if (prefKeys.lastOpenedUrl() != item.articleId?.toString()) {
                                list.add(item)
                            } else {
                                prefKeys.setLastOpenedUrl("")
                            }
                        }
                        list.add(DocumentsItem())
                    } else {
                        val newsResponse = gson.fromJson(body, NewsResponse::class.java)
                        if (newsResponse?.getStatus() != AppConstants.StatusCodes.success()) return
                        val articles = newsResponse.getData()?.getArticles() ?: return
                        if (articles.isEmpty()) return
                        val list = prefKeys.recentArticleList()
                        if (list.isNotEmpty() && list[list.size - 1].heading == null) list.removeAt(list.size - 1)
                        for (item in articles) {
                            item.content = buildHtml(item.heading, item.subHeadingOne, item.subHeadingTwo, item.content)
                            if (prefKeys.lastOpenedUrl() != item.documentId) {
                                list.add(item)
                            } else {
                                prefKeys.setLastOpenedUrl("")
                            }
                        }
                        list.add(ArticleItem())
                    }
                    added = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                loading = false
                AppConstants.SessionState.setCurrentPage(previousPage)
                networkStatusListener?.invoke(false, true)
                e.printStackTrace()
            }

            override fun onComplete() {
                loading = false
                if (added) {
                    showArticles()
                } else {
                    // The requested page is empty: it becomes lastPage, which ends paging.
                    val session = AppConstants.SessionState
                    session.setPreviousPage(session.currentPage())
                    session.setCurrentPage(previousPage)
                    MessageHelper.MessageDisplayer.showMessage(this@HomeActivity, getString(R.string.no_more_news))
                    networkStatusListener?.invoke(false, false)
                }
            }
        }
        AdClickTracker.add(callback)
        return callback
    }

    /** Fetches the article named by the link's category and article slug. */
    private fun fetchArticle() {
        val url = AppConfig.articleDetailsPath + categorySlug + "/" + articleSlug
        apiService?.getArticle(url)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createArticleCallback())
    }

    /**
     * The fetched article becomes the only article of the recent list, and paging restarts at the
     * feed's first page, which leaves this article out once (lastOpenedUrl).
     */
    private fun createArticleCallback(): DisposableObserver<Response<ResponseBody>> {
        val callback = object : DisposableObserver<Response<ResponseBody>>() {
            override fun onStart() {
                super.onStart()
                if (AppUtils.isNetworkAvailable(this@HomeActivity)) {
                    findViewById<AVLoadingIndicatorView>(R.id.main_loadingProgress).visibility = View.VISIBLE
                } else {
                    MessageHelper.MessageDisplayer.show(this@HomeActivity, getString(R.string.no_internet))
                }
            }

            override fun onNext(response: Response<ResponseBody>) {
                try {
                    if (response.code() != AppConstants.StatusCodes.success()) {
                        showNoInternet()
                        return
                    }
                    val body = String(response.body()!!.bytes(), Charsets.UTF_8)
                    val detailsResponse = gson.fromJson(body, ArticleDetailsResponse::class.java)
                    val data = detailsResponse?.data
                    if (detailsResponse?.code != AppConstants.StatusCodes.success() || data == null || data.articles.isEmpty()) {
                        MessageHelper.MessageDisplayer.show(this@HomeActivity, getString(R.string.share_artcile_not_found))
                        return
                    }
                    val article = data.articles[0]
                    if (article.categorySlug == null) article.categorySlug = data.getSlug()
                    article.content = buildHtml(article.heading, article.subHeadingOne, article.subHeadingTwo, article.content)

                    val session = AppConstants.SessionState
                    session.setMagazineFlag(false)
                    session.setPreviousPage(0)
                    session.setCurrentPage(0)
                    AppConstants.PrefKeys.setLastOpenedUrl(article.documentId ?: "")
                    AppConstants.PrefKeys.recentArticleList().clear()
                    AppConstants.PrefKeys.recentArticleList().add(article)
                    currentPosition = 0
                    showArticles()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                findViewById<AVLoadingIndicatorView>(R.id.main_loadingProgress).visibility = View.GONE
                showNoInternet()
                e.printStackTrace()
            }

            override fun onComplete() {
                findViewById<AVLoadingIndicatorView>(R.id.main_loadingProgress).visibility = View.GONE
            }
        }
        AdClickTracker.add(callback)
        return callback
    }

    private fun showNoInternet() {
        findViewById<FrameLayout>(R.id.ivMainShare).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.emptyLayout).visibility = View.VISIBLE
    }

    /**
     * Opened by the list (for a result), returns RESULT_OK with the current position; the list
     * then takes over the shared lists. Opened otherwise (link, notification, menu), opens the
     * list, which takes over the shared lists when opened from a notification.
     */
    override fun onBackPressed() {
        AdClickTracker.clear()
        if (callingActivity != null) {
            val data = Intent()
            intent.extras?.let { data.putExtras(it) }
            data.putExtra("selectedPosition", findViewById<VerticalViewPager>(R.id.viewPager).currentItem)
            setResult(Activity.RESULT_OK, data)
        } else {
            startActivity(
                Intent(this, ListingActivity::class.java)
                    .putExtra(AppConstants.PrefKeys.fromDetailKey(), true)
                    .putExtra(AppConstants.PrefKeys.fromHomeKey(), false)
            )
        }
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
