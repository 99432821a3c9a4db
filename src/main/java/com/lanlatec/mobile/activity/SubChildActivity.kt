/*
 * Shows one news article in a WebView. On creation it reads a slug and an article key from the
 * launching Intent, requests the article on an IO thread, wraps each returned article in an HTML
 * template and loads the first one into the WebView. Links in the page that point to the app's own
 * host relaunch this activity with new extras and close the current one; all other links go to an
 * external viewer. The fields articleId and categorySlug are set only after an article is
 * displayed, and the share button and the image-preview path read them later. Banner ads appear at
 * the top and, at the end of the article, at the bottom; a no-internet panel with a retry button
 * replaces the content when a request fails or the device is offline.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import app.ui2.HomeActivity2

import app.model.ArticleDetailsResponse
import app.model.ArticleItem

import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils

import app.config.AppConfig

import com.lanlatec.R
import com.wang.avi.AVLoadingIndicatorView

import java.net.URLEncoder

import app.api.AdClickTracker

import app.callback.ApiCallback

import retrofit2.Response

import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

import io.reactivex.android.schedulers.AndroidSchedulers

class SubChildActivity : HomeActivity2() {

    private lateinit var typeface: Typeface
    private var headline = ""
    /**
     * Cleared and rebuilt on each successful response. Only index 0 is ever shown.
     */
    private var newsItems = ArrayList<ArticleItem>()
    /**
     * Stays empty until displayArticle runs. The share button treats an empty value as meaning no
     * article is loaded.
     */
    private var articleId = ""
    /**
     * Can hold the literal text "null" when the article had no slug, because displayArticle stores
     * toString() of a null value. The share button checks for that text.
     */
    private var categorySlug = ""

    private var mainLayout: ConstraintLayout? = null
    private var bottomAdLayout: RelativeLayout? = null
    private var webView: WebView? = null
    private var loadingIndicator: AVLoadingIndicatorView? = null
    private var shareButton: FrameLayout? = null
    private var noInternetLayout: RelativeLayout? = null
    private var webViewContainer: LinearLayout? = null
    private var backButton: FrameLayout? = null
    private var tryAgainButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sub_child)

        // ✅ Initialize typeface
        typeface = Typeface.createFromAsset(assets, resources.getString(R.string.hind_vadodara_font))
        // Must come after setContentView, because every lookup in initViews needs the inflated
        // layout.
        initViews()
    }

    private fun initViews() {
        // Find all views by ID
        mainLayout = findViewById(R.id.clMain)
        bottomAdLayout = findViewById(R.id.relAdView1)
        webView = findViewById(R.id.wvNewsDetail)
        loadingIndicator = findViewById(R.id.main_loadingProgress)
        shareButton = findViewById(R.id.ivMainShare)
        noInternetLayout = findViewById(R.id.relHomeNoInternetConnection)
        webViewContainer = findViewById(R.id.llWebView)
        backButton = findViewById(R.id.ivMainBack)
        tryAgainButton = findViewById(R.id.tvTryAgain)

        loadTopBannerAd()

        // The WebView setup, every click listener and the first fetch all run inside this block.
        // If the layout has no WebView, nothing is wired up and no article is requested.
        webView?.let { mWebView ->
            val webSettings = mWebView.settings
            webSettings.javaScriptEnabled = true
            webSettings.defaultFontSize = 20
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = false
            webSettings.loadsImagesAutomatically = true
            webSettings.mediaPlaybackRequiresUserGesture = true
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            mWebView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
            mWebView.isHorizontalScrollBarEnabled = false
            mWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            // Treats the page as scrolled to the end when scrollY plus the layout height reaches
            // the scaled content height. Example: contentHeight 1000 at scale 2.5 gives 2500; with
            // a height of 800, a scrollY of 1700 reaches 2500 and shows the bottom ad. addBannerAd
            // is called on every scroll event that lands in that range.
            mWebView.setOnScrollChangeListener { view, scrollX, scrollY, oldScrollX, oldScrollY ->
                val pixelContent =
                    Math.floor(mWebView.contentHeight.toDouble() * mWebView.scale).toInt()
                val screenHeight = mainLayout?.measuredHeight
                if (screenHeight != null) {
                    if (bottomAdLayout != null) {
                        if (mWebView.scrollY + screenHeight >= pixelContent) {

                            // Show and Load Bottom ad when User Scroll to the end of News
                            bottomAdLayout!!.visibility = View.VISIBLE
                            AppUtils.addBannerAd(
                                this@SubChildActivity, bottomAdLayout!!,
                                resources.getString(R.string.banner_detail_bottom_adUnitId_1)
                            )
                        } else {

                            // Hide ad when User not reach the end of News
                            bottomAdLayout!!.visibility = View.GONE
                        }
                    }
                }
            }


            mWebView.webViewClient = object : WebViewClient() {

                // Routes clicked links. Links on AppConfig.host become a new instance of this
                // activity, other non-blank links go to an external ACTION_VIEW handler, and both
                // cases return true so the WebView does not load them itself.
                override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
                    webView?.let {
                        // When the page currently shown has a '#' in its URL, that URL is reloaded
                        // and the clicked link is ignored.
                        if (it.url!!.contains("#")) {
                            it.loadUrl(it.url!!)
                            return true
                        }
                        if (url != null) {
                            if (url != "about:blank") {

                                if (url.contains(AppConfig.host)) {
                                    val segments = Regex("/").split(url).dropLastWhile { segment -> segment.isEmpty() }
                                        .toTypedArray()
                                    var childSlug = ""
                                    var slug = ""
                                    if (segments.isNotEmpty()) {
                                        childSlug = segments[segments.size - 1]
                                        slug = segments[segments.size - 2]
                                    }
                                    it.stopLoading()
                                    // start a new activity if the URL of the same site is clicked for Related articles
                                    val intent = Intent(this@SubChildActivity, SubChildActivity::class.java)
                                    intent.putExtra(
                                        AppConstants.articleUrlKey,
                                        childSlug
                                    )
                                    intent.putExtra(AppConstants.articleSlugKey, slug)
                                    this@SubChildActivity.startActivity(intent)
                                    // Finishing here means Back leaves the article screen instead
                                    // of stepping back through earlier articles.
                                    this@SubChildActivity.finish()

                                } else {
                                    it.stopLoading()
                                    // leave the app and launch a browser when click a link out of the app
                                    this@SubChildActivity.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW, Uri.parse(url)
                                        )
                                    )
                                }
                                return true
                            } else it.stopLoading()
                        }
                    }
                    // Returning false lets the WebView handle the load itself. This path is taken
                    // for about:blank (after stopLoading), for a null url and for a null view.
                    return false
                }

                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                    Log.e("onPageFinished New Url", url.toString())

                    // A finished URL containing '#' is treated as a request to preview an image.
                    // The text after the '#' is passed as the "image" extra to
                    // PhotoPreviewActivity.
                    view?.let {
                        if (it.url!!.contains("#")) {
                            Toast.makeText(
                                this@SubChildActivity,
                                url?.substring(url.indexOf("#") + 1),
                                Toast.LENGTH_SHORT
                            ).show()
                            // The two toasts can differ. For "a#b#c", substring gives "b#c", while
                            // split('#')[1] gives only "b", which is also the value sent as the
                            // image extra.
                            Toast.makeText(
                                this@SubChildActivity,
                                url!!.split('#')[1],
                                Toast.LENGTH_SHORT
                            ).show()

                            // Saves the current article key and category in the shared
                            // CategoryState before leaving, so that state is still set while the
                            // preview is open.
                            AppConstants.CategoryState.subSlug = categorySlug
                            AppConstants.CategoryState.currentSlug = articleId
                            this@SubChildActivity.startActivity(
                                Intent(
                                    this@SubChildActivity,
                                    PhotoPreviewActivity::class.java
                                ).putExtra(
                                    "image", url!!.split('#')[1]
                                )
                            )
                        }
                    }
                }
            }

            mWebView.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                    // Every Back key event is consumed, so the WebView never walks its own
                    // history. onBackPressed runs only on the release (the non-down action), so
                    // one press triggers it once.
                    if (keyCode != KeyEvent.KEYCODE_BACK) return false
                    if (event.action != KeyEvent.ACTION_DOWN) {
                        onBackPressed()
                    }
                    return true
                }
            })

            // ========================== Click Listeners ===================================

            shareButton?.setOnClickListener {
                try {
                    if (!TextUtils.isEmpty(articleId)) {
                        var articleUrl: String
                        if (TextUtils.isEmpty(categorySlug) || categorySlug.equals("null", ignoreCase = true)) {
                            articleUrl =
                                "${PrefUtils.getPrefValue(this@SubChildActivity, AppConstants.baseUrlKey, AppConstants.prefName)}${AppConfig.newsPath}${
                                    URLEncoder.encode(articleId, "UTF-8")
                                }"
                        } else {
                            articleUrl =
                                "${PrefUtils.getPrefValue(this@SubChildActivity, AppConstants.baseUrlKey, AppConstants.prefName)}${AppConfig.newsPath}${categorySlug}${AppConfig.slash}${
                                    URLEncoder.encode(articleId, "UTF-8")
                                }"
                        }
                        this@SubChildActivity.shareArticle(articleUrl)
                    } else {
                        MessageHelper.show(
                            this@SubChildActivity, getString(R.string.share_artcile_not_found)
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            backButton?.setOnClickListener {
                onBackPressed()
            }

            tryAgainButton?.setOnClickListener {
                // The button stays disabled for AppConstants.tryAgainDelay milliseconds, which
                // stops repeated taps from sending overlapping requests.
                tryAgainButton?.isEnabled = false
                Handler().postDelayed(
                    { tryAgainButton?.setEnabled(true) },
                    AppConstants.tryAgainDelay
                )
                // Refetching uses the same Intent extras as the first load, so a retry asks for
                // the same article again.
                if (AppUtils.isNetworkAvailable(this@SubChildActivity)) {
                    this@SubChildActivity.showContent()
                    this@SubChildActivity.fetchArticleFromIntent()

                } else {
                    MessageHelper.show(this@SubChildActivity, getString(R.string.no_internet))
                }
            }

            // ========================== Click Listeners Completed===================================

            this@SubChildActivity.fetchArticleFromIntent()
        }
    }

    /**
     * Leaves loadingIndicator unchanged. The next request's onStart turns it back on.
     */
    private fun showContent() {
        shareButton?.visibility = View.VISIBLE
        noInternetLayout?.visibility = View.GONE
        webViewContainer?.visibility = View.VISIBLE
    }

    /**
     * Hides the share button as well as the content, so nothing can be shared while the panel is
     * up.
     */
    private fun showNoInternet() {
        shareButton?.visibility = View.INVISIBLE
        loadingIndicator?.visibility = View.GONE
        noInternetLayout?.visibility = View.VISIBLE
        webViewContainer?.visibility = View.GONE
    }

    /**
     * Loads only the first article's prepared HTML, with no base URL. articleId and categorySlug
     * are updated only when that content is non-null, so a null body keeps the previous values.
     */
    private fun displayArticle() {
        if (newsItems.size > 0) {
            val htmlContent = newsItems[0].content
            if (htmlContent != null) {
                webView?.let { mWebView ->
                    mWebView.reload()
                    mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null)
                }
                articleId = newsItems[0].articleUrl.toString()
                categorySlug = newsItems[0].categorySlug.toString()
            }
        }
    }

    /**
     * findCachedView returns a View?, and the cast to RelativeLayout requires the layout to
     * contain relTopAdView.
     */
    private fun loadTopBannerAd() {
        val topAdLayout = findCachedView(R.id.relTopAdView) as RelativeLayout
        topAdLayout.visibility = View.VISIBLE
        AppUtils.addBannerAd(
            this, topAdLayout,
            resources.getString(R.string.banner_detail_top_adUnitId)
        )
    }

    /**
     * Opens the system chooser with the URL as plain text and a subject line. The caller always
     * passes a non-null URL, which the !! below relies on.
     */
    private fun shareArticle(articleUrl: String?) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = resources.getString(R.string.text_plain)
        shareIntent.putExtra(Intent.EXTRA_TEXT, articleUrl)
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.checkout_this))
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_news_via)))
        val parameters: MutableMap<String, String> = HashMap()
        parameters[AppConstants.CategoryState.key] = articleUrl!!
        Log.e("shareA", articleUrl)
    }



    /**
     * Builds the request path as articleDetailsPath + slug + "/" + key. Example: slug "cat" and
     * key "story-1" give articleDetailsPath + "cat/story-1". The request runs on Schedulers.io()
     * and the callbacks arrive on the main thread. If apiService is null, nothing is sent.
     */
    private fun fetchArticle(slug: String, articleUrl: String) {
        val url = AppConfig.articleDetailsPath + slug + "/" + articleUrl
        val parameters: MutableMap<String, String> = HashMap()
        parameters[AppConstants.CategoryState.key] = url
        apiService?.getArticle(url)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createArticleObserver())
    }


    /**
     * Sends a request only when both extras are present and non-empty. A missing extra falls back
     * to "", which skips the request silently.
     */
    private fun fetchArticleFromIntent() {
        val bundle = intent.extras
        bundle?.let {
            val slug = it.getString(AppConstants.articleSlugKey, "")
            val url = it.getString(AppConstants.articleUrlKey, "")
            if (!slug.equals("", ignoreCase = true) && !url.equals("", ignoreCase = true))
                fetchArticle(slug, url)
        }
    }

    /**
     * Creates a new observer for each fetch and registers it with AdClickTracker before it is
     * returned.
     */
    private fun createArticleObserver() =
        object : ApiCallback<Response<ResponseBody>>() {
            override fun onStart() {
                super.onStart()
                // The network check happens here, before anything is sent, so the loading
                // indicator is shown only when a request is actually going out.
                if (AppUtils.isNetworkAvailable(this@SubChildActivity)) {
                    loadingIndicator?.visibility = View.VISIBLE
                } else {
                    MessageHelper.show(
                        this@SubChildActivity,
                        getString(R.string.no_internet)
                    )
                    // Offline the request is not sent: the retry panel shows at once.
                    dispose()
                    this@SubChildActivity.showNoInternet()
                }
            }

            // Hides the indicator once the stream ends, including after onNext returned early.
            override fun onComplete() {
                loadingIndicator?.visibility = View.GONE
            }

            // Every error, not only a connectivity failure, switches the screen to the no-internet
            // panel, where the user can retry.
            override fun onError(e: Throwable) {
                Log.e(
                    "onError",
                    "===============getResponseOnObserverNotification============================="
                )
                this@SubChildActivity.showNoInternet()
            }

            override fun onNext(apiResponse: Response<ResponseBody>) {
                try {
                    // A status other than successCode only hides the indicator. The screen keeps
                    // whatever it showed before.
                    if (apiResponse.code() == AppConstants.ResultCodes.successCode) {
                        val responseString = String(apiResponse.body()!!.bytes(), Charsets.UTF_8)
                        // The body is read once into a string. JSONTokener then inspects the
                        // top-level value to choose between the array and object branches, and
                        // gson maps the same string to ArticleDetailsResponse.
                        val json = JSONTokener(responseString).nextValue()
                        if (json != null) {
                            val responseObj: ArticleDetailsResponse? = gson.fromJson(
                                responseString,
                                ArticleDetailsResponse::class.java
                            )
                            // Check if json is an array or an object
                            when (json) {
                                is JSONArray -> {
                                    if (responseObj == null)
                                        return

                                    if (responseObj.code != null && responseObj.code == AppConstants.ResultCodes.successCode) {
                                        val dataObj = responseObj.data
                                        // A null data block or an empty list returns before
                                        // newsItems is cleared, so the last displayed article
                                        // stays in place.
                                        if (dataObj == null || dataObj.articles.isEmpty()) return
                                        newsItems.clear()
                                        for (i in (dataObj.articles.indices)) {
                                            val htmlPage = buildHtmlPage(
                                                heading = dataObj.articles[i].heading.toString(),
                                                subHeadingOne = dataObj.articles[i].subHeadingOne.toString(),
                                                subHeadingTwo = dataObj.articles[i].subHeadingTwo.toString(),
                                                content = dataObj.articles[i].content.toString()
                                            )
                                            dataObj.articles[i].content = htmlPage
                                            // newsItems was just cleared and i counts up from 0,
                                            // so add(i, …) appends in response order.
                                            dataObj.articles[i].let { article -> newsItems.add(i, article) }
                                        }
                                    } else return
                                }

                                is JSONObject -> {
                                    if (responseObj == null)
                                        return

                                    if (responseObj.code != null && responseObj.code == AppConstants.ResultCodes.successCode) {
                                        val dataObj = responseObj.data
                                        if (dataObj == null || dataObj.articles.isEmpty()) return
                                        newsItems.clear()
                                        for (i in (dataObj.articles.indices)) {
                                            val htmlPage = buildHtmlPage(
                                                heading = dataObj.articles[i].heading.toString(),
                                                subHeadingOne = dataObj.articles[i].subHeadingOne.toString(),
                                                subHeadingTwo = dataObj.articles[i].subHeadingTwo.toString(),
                                                content = dataObj.articles[i].content.toString()
                                            )
                                            dataObj.articles[i].content = htmlPage
                                            // Only the object branch fills a missing categorySlug,
                                            // using the slug of the enclosing data block. In the
                                            // array branch the slug can stay null, which then
                                            // reaches categorySlug as "null".
                                            if (dataObj.articles[i].categorySlug == null) {
                                                dataObj.articles[i].categorySlug = dataObj.getSlug()
                                            }
                                            dataObj.articles[i].let { article -> newsItems.add(i, article) }
                                        }
                                    } else return
                                }
                                else -> return
                            }
                            // Reached only when one of the two branches filled newsItems. Every
                            // other path returns earlier.
                            this@SubChildActivity.displayArticle()
                        } else {
                            // Reached when the parsed top-level value is null. The HTTP status
                            // message is shown to the user.
                            loadingIndicator?.visibility = View.GONE
                            MessageHelper.show(this@SubChildActivity, "" + apiResponse.message())
                        }

                    } else {
                        loadingIndicator?.visibility = View.GONE
                    }

                } catch (e: Exception) {
                    // A parse or read failure is only printed. The indicator is left for
                    // onComplete to hide.
                    e.printStackTrace()
                }
            }
        }.also { AdClickTracker.addAdClick(it) }

    /**
     * Joins heading, subHeadingOne and subHeadingTwo with AppConstants.separator after the header
     * template, then wraps the body in a black-text div of class custom-table before the footer.
     * The literal closes a font element and an h4 element, so the header template has to open both
     * for the markup to nest.
     */
    fun buildHtmlPage(
        heading: String, subHeadingOne: String,
        subHeadingTwo: String, content: String
    ): String {
        val header = AppConstants.HtmlTemplates.header
        val footer = AppConstants.HtmlTemplates.footer
        return ("$header$heading" + AppConstants.separator + subHeadingOne + AppConstants.separator +
                "$subHeadingTwo</font>\n" +
                "        </h4>\n" +
                "<div class=\"custom-table\"> <font color='#000000'>$content</font></div>\n$footer")
    }

    /**
     * Looks views up once and keeps them in viewCache by id. When findViewById returns null, the
     * non-local return exits before getOrPut stores anything, so a missing view is searched for
     * again on each call.
     */
    fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }
}
