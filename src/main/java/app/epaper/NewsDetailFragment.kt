/*
 * Shows one news article from a shared list as HTML in a WebView page hosted by HomeActivity, with
 * a footer teaser for the next item and a bottom banner ad slot. onCreate registers the fragment
 * as the activity's page-refresh listener and loads a font. onCreateView binds the layout, then
 * readArguments copies the article's fields out of one of two lists in AppConstants.prefKeys, and
 * setupWebView renders that HTML and wires scroll, link, key, retry and network listeners. The
 * three ad positions the scroll listener reads and advances live in prefKeys, so every page of the
 * pager shares them.
 */
package app.epaper

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.config.AppConfig
import app.ui.ViewIds
import com.lanlatec.R
import com.lanlatec.customviews.IconsTextView
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.mobile.activity.HomeActivity
import com.lanlatec.mobile.activity.PhotoPreviewActivity
import com.lanlatec.mobile.activity.SubChildActivity
import com.lanlatec.viewpagertransformer.NestedWebView
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView

/**
 * Acts as the activity's PageRefreshListener; refresh() is the only callback implemented here.
 */
class NewsDetailFragment : Fragment(), HomeActivity.PageRefreshListener {
    private lateinit var loadedDataLayout: RelativeLayout
    private lateinit var bottomAdLayout: RelativeLayout
    private lateinit var loadingMoreLayout: RelativeLayout
    private lateinit var allReadLayout: LinearLayout
    private lateinit var loadingLayout: LinearLayout
    private lateinit var footerLayout: RelativeLayout
    private lateinit var noInternetLayout: RelativeLayout
    private lateinit var tryAgainView: TextViewCustom
    private var loadingIndicator: AVLoadingIndicatorView? = null
    private lateinit var typeface: Typeface
    private var rootView: View? = null
    private var homeActivity: HomeActivity? = null

    private var newsContent = ""
    private var newsHeading = ""
    private var isLastItem = false
    private var nextImageUrl = ""
    private var nextImageHeading = ""
    private var newsSlug = ""
    private var newsUrl = ""
    /**
     * Index into the shared news list; it stays -1 only when the fragment has no arguments,
     * because readArguments then skips every list lookup.
     */
    private var newsPosition = -1
    private var arraySize: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hosting activity must be a HomeActivity; the unconditional cast throws otherwise.
        homeActivity = activity as HomeActivity
        homeActivity?.setPageRefreshListener(this)
        // The font's asset path is read from a string resource, so it changes without touching
        // code.
        typeface = Typeface.createFromAsset(requireContext().assets, resources.getString(R.string.hind_vadodara_font))
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_child, container, false)
        rootView = view
        if (view != null) {
            loadedDataLayout = view.findViewById(R.id.rlLoadedData)
            bottomAdLayout = view.findViewById(R.id.relAdView)
            loadingMoreLayout = view.findViewById(R.id.rlLoadingMore)
            loadingLayout = view.findViewById(R.id.llLoading)
            footerLayout = view.findViewById(R.id.footerListing)
            allReadLayout = view.findViewById(R.id.llAlldReadArticles)
            noInternetLayout = view.findViewById(R.id.relFragNoInternetConnection)
            tryAgainView = view.findViewById(R.id.tvFragTryAgain)
            loadingIndicator = view.findViewById(R.id.frag_loadingProgress)
            // The next-item heading is looked up through ViewIds rather than R.id; every view in
            // setupWebView is found the same way.
            val nextImageHeadingView = view.findViewById<TextView>(ViewIds.NEXT_IMAGE_HEADING)
            nextImageHeadingView.setTypeface(typeface)
            // readArguments must run before setupWebView, because setupWebView renders newsContent
            // and reads nextImageHeading and isLastItem.
            readArguments(view)
            setupWebView(view)
        }
        return rootView;
    }

    /**
     * Fills the article fields from the fragment arguments and the shared list; any exception is
     * only printed, so fields keep whatever was assigned before it and "" otherwise.
     */
    private fun readArguments(view: View){
        try {
            arguments?.let {
                // Missing string keys fall back to "", a missing boolean to false and missing ints
                // to 0, so an absent "position" selects the first list entry.
                nextImageUrl = it.getString("nextNewsImageUrl", "")
                nextImageHeading = it.getString("nextNewsImageHeading", "")
                isLastItem = it.getBoolean("isLastItem")
                newsPosition = it.getInt("position")
                arraySize = it.getInt("arraySize")
                // The session state picks the list: the gs list supplies magazineSlug and the
                // recent list supplies categorySlug as newsSlug. An empty list leaves all four
                // text fields at "".
                if (AppConstants.SessionState.instance.usesGsNews()){
                    if (AppConstants.prefKeys.gsNewsList().size > 0) {
                        newsSlug = AppConstants.prefKeys.gsNewsList()[newsPosition].magazineSlug.toString()
                        newsUrl = AppConstants.prefKeys.gsNewsList()[newsPosition].articleUrl.toString()
                        // toString() on a null property yields the text "null", which would then
                        // be rendered as the article body.
                        newsContent = AppConstants.prefKeys.gsNewsList()[newsPosition].content.toString()
                        newsHeading = AppConstants.prefKeys.gsNewsList()[newsPosition].heading.toString()
                    }
                } else {
                    if (AppConstants.prefKeys.recentNewsList().size > 0) {
                        newsSlug = AppConstants.prefKeys.recentNewsList()[newsPosition].categorySlug.toString()
                        newsUrl = AppConstants.prefKeys.recentNewsList()[newsPosition].articleUrl.toString()
                        newsContent = AppConstants.prefKeys.recentNewsList()[newsPosition].content.toString()
                        newsHeading = AppConstants.prefKeys.recentNewsList()[newsPosition].heading.toString()
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    @SuppressLint("ClickableViewAccessibility", "JavascriptInterface", "SetJavascriptEnabled")
    private fun setupWebView(view: View) {
        // Turns on JavaScript, sets a 20 px default font, a single-column layout without a wide
        // viewport, and allows mixed content in compatibility mode.
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).settings.javaScriptEnabled = true
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).settings.defaultFontSize = 20
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).settings.loadWithOverviewMode = true
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).settings.useWideViewPort = false
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).settings.loadsImagesAutomatically = true
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).settings.mediaPlaybackRequiresUserGesture = true
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).settings.layoutAlgorithm = android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).isHorizontalScrollBarEnabled = false
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // Shows a bottom banner once the article has been scrolled to its end
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).setOnScrollChangeListener(
                View.OnScrollChangeListener { _, _, _, _, _ ->
                    val height = view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).getContentHeight()
                    // contentHeight is in CSS pixels, so it is scaled to screen pixels and
                    // floored; for example, 1000 × 2.5 gives 2500.
                    val webViewContentHeight: Int = Math.floor(height.toDouble() * view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).getScale()).toInt()
                    val webViewHeight: Int = view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).getMeasuredHeight()
                    // This is the bottom edge of the visible area: the scroll offset plus the
                    // measured height of the WebView.
                    val visibleBottom: Int = view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).getScrollY() + webViewHeight
                    // With scrollY 1800 and a 700 px view, visibleBottom is 2500, which reaches
                    // the 2500 px content, so the bottom branch runs on every scroll event at the
                    // end.
                    if (visibleBottom>=webViewContentHeight) {
                        Log.e("SCROLLED", "BOTTOM "+newsPosition)
                        // Reaching the bottom of position 3 resets the three ad slots to 9, 3 and
                        // 6 for slots 1, 2 and 3. Position 3 itself then matches slot 2 when the
                        // interval divides 3.
                        if (newsPosition==3){
                            AppConstants.prefKeys.setAdPosition2(3)
                            AppConstants.prefKeys.setAdPosition3(6)
                            AppConstants.prefKeys.setAdPosition1(9)
                        }

                        // Only positions that are multiples of the ad interval show the layout,
                        // and a zero interval makes % throw ArithmeticException. Example: with
                        // interval 3 and slots 9/3/6, position 6 matches slot 3, loads banner 3,
                        // and moves slot 3 to 15.
                        if (newsPosition % AppConstants.prefKeys.getAdInterval() == 0) {
                            bottomAdLayout.visibility = View.VISIBLE
                            if (newsPosition == AppConstants.prefKeys.getAdPosition1()) {
                                AppUtils.addBannerAd(homeActivity, bottomAdLayout, resources.getString(R.string.banner_detail_bottom_adUnitId_1))
                                // Each slot advances by 9 after filling, so a given banner unit
                                // comes back every nine articles. Later scroll events on the same
                                // page no longer match, but the layout stays visible.
                                AppConstants.prefKeys.setAdPosition1(AppConstants.prefKeys.getAdPosition1()+9)
                            } else if (newsPosition == AppConstants.prefKeys.getAdPosition2()) {
                                AppUtils.addBannerAd(homeActivity, bottomAdLayout, resources.getString(R.string.banner_detail_bottom_adUnitId_2))
                                AppConstants.prefKeys.setAdPosition2(AppConstants.prefKeys.getAdPosition2()+9)
                            } else if (newsPosition == AppConstants.prefKeys.getAdPosition3()) {
                                AppUtils.addBannerAd(homeActivity, bottomAdLayout, resources.getString(R.string.banner_detail_bottom_adUnitId_3))
                                AppConstants.prefKeys.setAdPosition3(AppConstants.prefKeys.getAdPosition3()+9)
                            }
                        } else {
                            bottomAdLayout.visibility = View.GONE
                        }
                    } else {
                        Log.e("SCROLLED", "TOP")
                        bottomAdLayout.visibility = View.GONE
                    }
                })
        // The page is reloaded and then given the HTML string directly, with a null base URL, as
        // UTF-8 text/html.
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).reload()
        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).loadDataWithBaseURL(null, newsContent, "text/html", "UTF-8", null)

        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // If the current URL holds '#', the text after the first '#' of the finished URL is
            // passed to PhotoPreviewActivity as "image"; for example, "page#photo1" sends
            // "photo1". Both !! operators throw on a null URL.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.e("onPageFinished New Url", "${url.toString()}")
                if (view != null) {
                    if (view.url!!.contains("#")) {
                        startActivity(Intent(context, PhotoPreviewActivity::class.java).putExtra("image", url?.split('#')!![1]))
                    }
                }
            }

            @Suppress("DEPRECATION")
            @SuppressLint("LongLogTag")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (view != null) {
                    // While the current page URL contains '#', every navigation is replaced by
                    // reloading that same URL.
                    if (view.url!!.contains("#")) {
                        view.loadUrl(view.url!!)
                        return true
                    } else if (url != null) {
                        if (url != "about:blank") {
                            val intent: Intent
                            if (url.contains(AppConfig.host)) {
                                // Trailing empty segments are dropped, so
                                // ".../sports/match-report/" gives contentSlug "match-report" and
                                // categorySlug "sports". These are passed to SubChildActivity
                                // under keys read from prefKeys.
                                val parts = url.split("/").dropLastWhile { it.isEmpty() }.toTypedArray()
                                var categorySlug = ""
                                var contentSlug = ""
                                if (parts.isNotEmpty()) {
                                    contentSlug = parts[parts.size - 1]
                                    categorySlug = parts[parts.size - 2]
                                }
                                view.stopLoading()
                                intent = Intent(context, SubChildActivity::class.java)
                                intent.putExtra(AppConstants.prefKeys.getArticleIdKey(), contentSlug)
                                intent.putExtra(AppConstants.prefKeys.getCategorySlugKey(), categorySlug)
                                homeActivity?.startActivity(intent)
                            } else {
                                view.stopLoading()
                                // Other hosts open in an external app; clearing component and
                                // selector makes the intent resolve only by the VIEW action,
                                // BROWSABLE category and URI.
                                intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                                intent.component = null
                                intent.selector = null
                                homeActivity?.startActivity(intent)
                            }
                            return true
                        } else {
                            // "about:blank" is stopped but not consumed, and it falls through to
                            // return false.
                            view.stopLoading()
                        }
                    }
                }
                return false
            }
        }

        view.findViewById<NestedWebView>(ViewIds.WV_NEWS_DETAIL).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Back key events are consumed, and the back key's release triggers back navigation.
                if (keyCode != KeyEvent.KEYCODE_BACK) return false
                if (event.action != KeyEvent.ACTION_DOWN) homeActivity?.onBackPressed()
                return true
            }
        })
        // The button is disabled for the retry delay in milliseconds from prefKeys, so repeated
        // taps cannot queue several page loads; the Handler posts to the calling thread's looper.
        tryAgainView.setOnClickListener {
            tryAgainView.setEnabled(false);
            Handler().postDelayed({
                tryAgainView.setEnabled(true);
            }, AppConstants.prefKeys.getRetryDelay().toLong())
            // With a connection it shows the loading views, hides the all-read and no-internet
            // views, and asks the activity to load the next page; without one it only shows a
            // message. The !! throws if homeActivity is null.
            if (AppUtils.isNetworkAvailable(homeActivity!!)) {
                loadingIndicator?.visibility = View.VISIBLE
                loadingLayout.visibility = View.VISIBLE
                allReadLayout.visibility = View.GONE
                noInternetLayout.visibility = View.GONE
                homeActivity?.loadNextPage()
            } else MessageHelper.displayer.show(homeActivity!!, getString(R.string.no_internet))
        }

        // The news image gets the grey colour resource, cropped to 300×200, with the same colour
        // as placeholder.
        Picasso.get().load(R.color.colorGrey).resize(300, 200).centerCrop().placeholder(R.color.colorGrey)
                .into(view.findViewById<ImageView>(ViewIds.IV_NEWS_IMAGE))

        // An empty next heading hides both the teaser frame and its icon.
        if (nextImageHeading != "") view.findViewById<TextView>(ViewIds.NEXT_IMAGE_HEADING).text = nextImageHeading else {
            view.findViewById<FrameLayout>(ViewIds.NEXT_IMAGE_FRAME).visibility = View.GONE
            view.findViewById<IconsTextView>(ViewIds.NEXT_IMAGE_ICON).visibility = View.GONE
        }

        // The last item shows the loading-more layout instead of the article. Both branches
        // refresh the activity's share button.
        if (isLastItem) {
            loadedDataLayout.visibility = View.GONE
            loadingMoreLayout.visibility = View.VISIBLE
            homeActivity?.updateShareButton()
        } else {
            loadedDataLayout.visibility = View.VISIBLE
            loadingMoreLayout.visibility = View.GONE
            homeActivity?.updateShareButton()
            if (nextImageHeading != "") view.findViewById<TextView>(ViewIds.NEXT_IMAGE_HEADING).text = nextImageHeading else {
                view.findViewById<FrameLayout>(ViewIds.NEXT_IMAGE_FRAME).visibility = View.GONE
                view.findViewById<IconsTextView>(ViewIds.NEXT_IMAGE_ICON).visibility = View.GONE
            }
        }

        // The callback always refreshes the share button, and it changes layouts only when
        // connected is false; the !! throws if the activity passes null.
        homeActivity?.setNetworkStatusListener { connected, noInternet ->
            Log.e("homeActivity!!,", "ui updated")
            homeActivity?.updateShareButton()
            if (!connected!!) {
                Log.e("homeActivity!!,", "ui updated")
                // The false value is stored in the session state before it is read back through
                // isConnected().
                AppConstants.SessionState.instance.setConnected(connected)
                if (!AppConstants.SessionState.instance.isConnected()) {
                    loadingIndicator?.visibility = View.GONE
                    loadingLayout.visibility = View.GONE
                    // With noInternet true, both the no-internet and all-read layouts are shown;
                    // otherwise only the all-read layout appears.
                    if (noInternet) {
                        noInternetLayout.visibility = View.VISIBLE
                        allReadLayout.visibility = View.VISIBLE
                    } else {
                        allReadLayout.visibility = View.VISIBLE
                        noInternetLayout.visibility = View.GONE
                    }
                    Log.e("homeActivity!!,", "ui updated if ")
                } else {
                    allReadLayout.visibility = View.GONE
                    noInternetLayout.visibility = View.GONE
                    loadingIndicator?.visibility = View.VISIBLE
                    loadingLayout.visibility = View.VISIBLE
                    Log.e("homeActivity!!,", "ui updated else")
                }
            }
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Requests transient audio focus on the music stream with a listener that ignores focus
     * changes, and the request's result is discarded. The non-null cast throws if homeActivity is
     * null.
     */
    override fun refresh() {
        val audioManager = homeActivity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus(AudioManager.OnAudioFocusChangeListener { _ -> }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    }
}
