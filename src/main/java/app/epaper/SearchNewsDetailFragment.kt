/*
 * Shows one search-result article in a WebView and, below it, a footer that reports loading, no
 * connection, or the end of the list. The article is read from the shared search result list at
 * the index passed in the fragment arguments. onCreate binds the host HomeActivitySearch;
 * onCreateView finds the views, runs loadArguments and then setupWebView, which sets up the page,
 * link routing, scroll-triggered banners and the footer. Banner slots and the loading flag live in
 * AppConstants and are shared by every page, so each fragment changes them for the pages that
 * follow.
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
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.config.AppConfig
import com.lanlatec.R
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.mobile.activity.HomeActivity
import com.lanlatec.mobile.activity.HomeActivitySearch
import com.lanlatec.mobile.activity.PhotoPreviewActivity
import com.lanlatec.mobile.activity.SubChildActivity
import com.squareup.picasso.Picasso
import com.wang.avi.AVLoadingIndicatorView
import kotlinx.android.synthetic.main.fragment_child_search.view.*

class SearchNewsDetailFragment : Fragment(), HomeActivity.PageRefreshListener {


    private var loadingIndicator: AVLoadingIndicatorView? = null
    private lateinit var rlLoadingMore: RelativeLayout
    private lateinit var rlLoadedData: RelativeLayout
    private lateinit var adView: RelativeLayout
    private lateinit var llLoading: LinearLayout
    private lateinit var noInternetLayout: RelativeLayout
    private lateinit var tvTryAgain: TextViewCustom
    private lateinit var llAllReadArticles: LinearLayout

    private var rootView: View? = null
    private var activity: HomeActivitySearch? = null
    private lateinit var typeface: Typeface

    private var newsContent: String = ""
    private var heading = ""
    private var nextNewsImageUrl: String = ""
    private var nextNewsImageHeading: String = ""
    private var isLastItem: Boolean = false
    private var categorySlug = ""
    private var articleUrl = ""
    // Index into AppConstants.PrefKeys.arraySearchResult. It stays -1 only when the fragment has
    // no arguments at all, because then the whole block in loadArguments is skipped.
    private var position = -1
    private var arraySize = 0



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host must be a HomeActivitySearch, or this unchecked cast throws. The fragment then
        // registers itself as the activity's hostListener, so the activity can call refresh().
        activity = getActivity() as HomeActivitySearch
        activity?.hostListener = this
        // The font file's asset path comes from a string resource, not a literal.
        typeface = Typeface.createFromAsset(
            requireActivity().assets,
            resources.getString(R.string.hind_vadodara_font)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every lateinit view must be found before setupWebView runs, because it reads all of them
        // and would throw on an unset one.
        rootView = inflater.inflate(R.layout.fragment_child_search, container, false)
        loadingIndicator = rootView!!.findViewById(R.id.frag_loadingProgressSearch)
        rlLoadingMore = rootView!!.findViewById(R.id.rlLoadingMoreSearch)
        rlLoadedData = rootView!!.findViewById(R.id.rlLoadedDataSearch)
        adView = rootView!!.findViewById(R.id.relAdView)
        llLoading = rootView!!.findViewById(R.id.llLoadingSearch)
        noInternetLayout = rootView!!.findViewById(R.id.relFragNoInternetConnectionSearch)
        tvTryAgain = rootView!!.findViewById(R.id.tvFragTryAgainSearch)
        llAllReadArticles = rootView!!.findViewById(R.id.llAlldReadArticlesSearch)
        // loadArguments must run first: the WebView loads newsContent, and the banner logic and
        // footer depend on position, isLastItem and the heading fields.
        loadArguments()
        setupWebView(rootView!!)
        return rootView
    }

    // Missing keys fall back to defaults: "" for the two strings, false for isLastItem and 0 for
    // the ints. The article fields are copied only when the shared list is non-empty and position
    // is below its size. Otherwise newsContent stays "" and the WebView shows an empty page.
    private fun loadArguments() {
        val args = arguments
        args?.run {
            nextNewsImageUrl = getString("nextNewsImageUrl", "")
            nextNewsImageHeading = getString("nextNewsImageHeading", "")
            isLastItem = getBoolean("isLastItem")
            position = getInt("position")
            arraySize = getInt("arraySize")
            if (AppConstants.PrefKeys.arraySearchResult.size>0&&position<AppConstants.PrefKeys.arraySearchResult.size){
                val articleItem = AppConstants.PrefKeys.arraySearchResult.get(position)
                // Kotlin's toString on a null field yields the text "null", so a missing value
                // shows up as that word rather than an empty string.
                categorySlug = articleItem.categorySlug.toString()
                articleUrl = articleItem.articleUrl.toString()
                newsContent = articleItem.content.toString()
                heading = articleItem.heading.toString()
            }
        }
    }


    // Scripts are enabled and pages may mix secure and insecure content. The layout is a single
    // column with no wide viewport, so article HTML reflows to the screen width.
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(view: View) {
        view.run {
            wvNewsDetailSearch.settings.run {
                javaScriptEnabled = true
                defaultFontSize = 20
                loadWithOverviewMode = true
                useWideViewPort = false
                loadsImagesAutomatically = true
                mediaPlaybackRequiresUserGesture = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            }
            wvNewsDetailSearch.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            wvNewsDetailSearch.isHorizontalScrollBarEnabled = false

            wvNewsDetailSearch.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            // Detects when the reader reaches the bottom of the article. Content height in pixels
            // is contentHeight times scale, floored; for example, 1000 at scale 2.5 gives 2500.
            // measuredHeight here is the root view's, since the lambda has no receiver of its own.
            // A root height of 800 with scrollY 1700 gives 2500, which reaches 2500, so the bottom
            // branch runs.
            wvNewsDetailSearch.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                val webContent = Math.floor(wvNewsDetailSearch.contentHeight.toDouble() * wvNewsDetailSearch.scale)
                    .toInt() // the WebView's content
                val webViewHeight = measuredHeight
                val currentHeight = webViewHeight + wvNewsDetailSearch.scrollY
                if (currentHeight >= webContent) {

                    // Reaching the bottom at position 3 resets the shared slots: second at 3,
                    // third at 6, first at 9.
                    if (position == 3) {
                        AppConstants.PrefKeys.secondBannerPosition = 3
                        AppConstants.PrefKeys.thirdBannerPosition = 6
                        AppConstants.PrefKeys.firstBannerPosition = 9
                    }

                    // The ad container is shown only on positions that divide evenly by
                    // bannerInterval. A slot matching the position loads its own ad unit and moves
                    // 9 further on. For example, after the reset, position 3 matches the second
                    // slot, loads unit 2, and moves that slot to 12. Later scroll events at the
                    // same bottom therefore match no slot, and no second ad is added while the
                    // container stays visible.
                    if (position % AppConstants.PrefKeys.bannerInterval == 0) {
                        adView.visibility = View.VISIBLE
                        if (position == AppConstants.PrefKeys.firstBannerPosition) {
                            AppUtils.addBannerAd(
                                activity, adView,
                                this@SearchNewsDetailFragment.resources.getString(R.string.banner_detail_bottom_adUnitId_1)
                            )
                            AppConstants.PrefKeys.firstBannerPosition =
                                AppConstants.PrefKeys.firstBannerPosition + 9
                        } else if (position == AppConstants.PrefKeys.secondBannerPosition) {
                            AppUtils.addBannerAd(
                                activity, adView,
                                this@SearchNewsDetailFragment.resources.getString(R.string.banner_detail_bottom_adUnitId_2)
                            )
                            AppConstants.PrefKeys.secondBannerPosition =
                                AppConstants.PrefKeys.secondBannerPosition + 9
                        } else if (position == AppConstants.PrefKeys.thirdBannerPosition) {
                            AppUtils.addBannerAd(
                                activity, adView,
                                this@SearchNewsDetailFragment.resources.getString(R.string.banner_detail_bottom_adUnitId_3)
                            )
                            AppConstants.PrefKeys.thirdBannerPosition =
                                AppConstants.PrefKeys.thirdBannerPosition + 9
                        }
                    } else {
                        adView.visibility = View.GONE
                    }
                } else {
                    Log.e("SCROLLED", "TOP")
                    adView.visibility = View.GONE
                }
            }

            wvNewsDetailSearch.reload()

            // The HTML string is loaded with no base URL, so it is not tied to any site.
            wvNewsDetailSearch.loadDataWithBaseURL(null, newsContent, "text/html", "utf-8", null)
            wvNewsDetailSearch.webViewClient = object : WebViewClient() {
                @SuppressLint("SetJavaScriptEnabled")
                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                }

                // Returning true tells the WebView the app has handled the navigation; false lets
                // the WebView load the URL itself. If the current page URL contains '#', that URL
                // is loaded again. A link on AppConfig.host opens SubChildActivity; any other link
                // except about:blank opens through ACTION_VIEW.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    if (view != null) {
                        Log.e("MY_URL", url.toString())
                        if (view.url!!.contains("#")) {
                            view.loadUrl(view.url!!)
                            return true;
                        } else if (url != null) {
                            if (url != "about:blank") {

                                var intent: Intent?
                                if (url.contains(AppConfig.host)) {
                                    // Trailing empty segments are dropped, so a path ending
                                    // "/sports/cricket/" gives parentCategoryName "cricket" and
                                    // slug "sports". The last segment is the parent category and
                                    // the one before it is the slug.
                                    val arr = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }
                                        .toTypedArray()
                                    var parentCategoryName = ""
                                    var slug = ""
                                    if (arr.isNotEmpty()) {
                                        parentCategoryName = arr[arr.size - 1]
                                        slug = arr[arr.size - 2]
                                    }
                                    view.stopLoading()
                                    intent = Intent(this@SearchNewsDetailFragment.context, SubChildActivity::class.java)
                                    intent.putExtra(AppConstants.PrefKeys.extraParentCategoryName, parentCategoryName)
                                    intent.putExtra(AppConstants.PrefKeys.extraSlug, slug)
                                } else {
                                    view.stopLoading()
                                    intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                }
                                activity?.startActivity(intent)
                                return true
                            } else {
                                // about:blank is stopped but not consumed, so the method falls
                                // through and returns false.
                                view.stopLoading()
                            }

                        }
                    }
                    return false
                }

                // If the loaded page URL contains '#', the text after the first '#' in the
                // finished URL is sent to PhotoPreviewActivity as "image". For example,
                // "page#pic.jpg" sends "pic.jpg".
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    Log.e("onPageFinished New Url", url.toString())

                    if (view != null) {
                        if (view.url!!.contains("#")) {
                            startActivity(
                                Intent(
                                    this@SearchNewsDetailFragment.context,
                                    PhotoPreviewActivity::class.java
                                ).putExtra(
                                    "image",
                                    url!!.split('#')[1]
                                )
                            )
                        }
                    }


                }

            }


            // The button is disabled for retryDelay milliseconds so repeated taps cannot start
            // several loads; a posted callback enables it again. With a network, the footer
            // switches to the spinner and the activity loads the next page; otherwise a message is
            // shown.
            tvTryAgain.setOnClickListener(View.OnClickListener {
                tvTryAgain.isEnabled = false
                Handler().postDelayed(
                    { tvTryAgain.isEnabled = true },
                    AppConstants.PrefKeys.retryDelay
                )
                if (AppUtils.isNetworkAvailable(activity!!)) {
                    llLoading.visibility = View.VISIBLE
                    llAllReadArticles.visibility = View.GONE
                    noInternetLayout.visibility = View.GONE
                    activity?.loadNextPage()

                } else {
                    MessageHelper.MessageDisplayer.showMessage(
                        activity!!, getString(R.string.no_internet)
                    )
                }
            })

            // Fills headerImage with the grey colour, cropped to 300 by 200, as a plain backdrop.
            Picasso.get().load(R.color.colorGrey)
                .resize(300, 200)
                .centerCrop()
                .placeholder(R.color.colorGrey).into(headerImage)

            // With no heading, the title frame and its ivBlack overlay are hidden, so no empty
            // title bar shows.
            if (!TextUtils.isEmpty(nextNewsImageHeading)) {
                tvTitle.text = nextNewsImageHeading
            } else {
                flTitle.visibility = View.GONE
                ivBlack.visibility = View.GONE
            }


            // The last item shows the loading-more area instead of the article area. Both branches
            // refresh the host's navigation buttons.
            if (isLastItem) {
                rlLoadedData.visibility = View.GONE
                rlLoadingMore.visibility = View.VISIBLE
                activity?.updateNavigationButton()
            } else {
                rlLoadedData.visibility = View.VISIBLE
                rlLoadingMore.visibility = View.GONE
                activity?.updateNavigationButton()
                if (!TextUtils.isEmpty(nextNewsImageHeading)) {
                    tvTitle.text = nextNewsImageHeading
                } else {
                    flTitle.visibility = View.GONE
                    ivBlack.visibility = View.GONE
                }
            }

            // Only a disconnected report changes the footer. It clears the shared loading flag and
            // shows the all-read footer, adding the no-internet layout when hasBlockingError is
            // true. A connected report just refreshes the navigation buttons.
            activity?.setListener { isConnected, hasBlockingError ->

                activity?.updateNavigationButton()
                if (!isConnected!!) {
                    AppConstants.SessionState.isLoadingMore = isConnected
                    if (AppConstants.SessionState.isLoadingMore) {
                        llAllReadArticles.visibility = View.GONE
                        noInternetLayout.visibility = View.GONE
                        llLoading.visibility = View.VISIBLE
                    } else {
                        llLoading.visibility = View.GONE
                        if (hasBlockingError) {
                            noInternetLayout.visibility = View.VISIBLE
                            llAllReadArticles.visibility = View.VISIBLE
                        } else {
                            llAllReadArticles.visibility = View.VISIBLE
                            noInternetLayout.visibility = View.GONE
                        }
                    }


                }

            }

            // The footer's first state comes from the shared flag. If no load is running, it shows
            // the all-read footer, with the no-internet layout matching the current network state.
            // It then sets the flag to true, so the next page built starts with the spinner. If a
            // load is running, only the spinner shows.
            if (!AppConstants.SessionState.isLoadingMore) {
                llLoading.visibility = View.GONE
                val isNetworkAvailable = AppUtils.isNetworkAvailable(requireActivity())
                if (!isNetworkAvailable) {
                    noInternetLayout.visibility = View.VISIBLE
                } else {
                    noInternetLayout.visibility = View.GONE
                }
                llAllReadArticles.visibility = View.VISIBLE
                activity?.updateNavigationButton()
                AppConstants.SessionState.isLoadingMore = true
            } else {
                llAllReadArticles.visibility = View.GONE
                noInternetLayout.visibility = View.GONE
                llLoading.visibility = View.VISIBLE
                activity?.updateNavigationButton()
            }
        }
    }

    // Asks for short-lived audio focus on the music stream, which makes other players that honour
    // focus pause or lower their sound. The empty listener ignores later focus changes.
    override fun refresh() {
        val audioManager =
            activity?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.requestAudioFocus({ focusChange -> }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
    }
}
