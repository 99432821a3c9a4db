/*
 * Shows article search results as a vertical pager and fetches further result pages as the reader
 * reaches the end. onCreate reads the query and start position, setUpViews wires the views, and
 * updateResultList either shows results already in the shared
 * AppConstants.PrefKeys.arraySearchResult list or calls fetchSearchPage. The observer from
 * createPageCallback parses each response into that list, and onComplete calls displayResults,
 * which appends an empty placeholder page. Selecting the last page calls loadNextPage, which moves
 * AppConstants.SessionState.currentPage forward and keeps the old number in previousPage so
 * failures and back presses can restore it. Sharing, ad banners, tutorial overlays and analytics
 * events read the same shared list and indices.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import app.adapters.SearchNewsPagerAdapter
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils
import app.config.AppConfig
import app.model.ArticleDetailItem
import app.model.ArticleItem
import app.model.SearchResponse
import app.ui.ViewIds
import app.ui2.HomeActivity2
import com.bumptech.glide.Glide
import com.lanlatec.R
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.viewpagertransformer.VerticalPageTransformer
import com.lanlatec.viewpagertransformer.VerticalViewPager
import com.wang.avi.AVLoadingIndicatorView
import listener.PageListener
import app.api.AdClickTracker
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import pl.droidsonroids.gif.GifImageView
import java.net.URLEncoder
import java.util.Locale

/**
 * apiService, gson, firebaseAnalytics and supportFragmentManager are used here without being
 * declared, so they come from HomeActivity2 or its own supertypes.
 */
class HomeActivitySearch : HomeActivity2() {

    /**
     * Built on the first displayResults call that has results; later calls only notify it that the
     * shared list changed.
     */
    private var pagerAdapter: SearchNewsPagerAdapter? = null

    /**
     * True while a load-more is pending. onPageSelected checks it so that reaching the last page
     * again does not start a second request; each callback path and resetPagination set it back to
     * false.
     */
    private var loading = false

    /**
     * Set only in onNext when a response added articles, and cleared by displayResults and
     * onError. For a load-more, onComplete redraws only when this is true.
     */
    private var resultsReady = false
    /**
     * Filled from the "searchText" extra; only leading and trailing spaces are trimmed before it
     * goes into the request path.
     */
    private var searchQuery = ""
    /**
     * Starts at the "position" extra, which defaults to 0 when the extras lack it, and then
     * follows the selected pager page.
     */
    private var currentPosition = 0
    private var shareLink = ""

    /**
     * First detail of the home ad item, kept so that a tap on the ad image can log the open event
     * for the same item.
     */
    private var customAdItem: ArticleDetailItem? = null
    private var adLink = ""

    /**
     * Page number in effect before the last loadNextPage call; failure paths and onBackPressed
     * copy it back into SessionState.currentPage.
     */
    private var previousPage = 1
    /**
     * Read from the token preference in setUpViews and passed with every analytics event logged
     * here.
     */
    private var analyticsAppInstanceId = ""

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        setContentView(R.layout.activity_home_search)

        // Without extras the query stays empty and the pager opens at index 0.
        val bundle = this.intent.extras
        if (bundle != null) {
            this.searchQuery = bundle.getString("searchText", "")
            this.currentPosition = bundle.getInt("position")
            // Shows the query text in the search bar.
            this.findViewById<TextViewCustom>(ViewIds.searchTextView).text = this.searchQuery
        }

        this.setUpViews()
    }

    private fun setUpViews() {
        analyticsAppInstanceId = PrefUtils.getPrefString(
            this,
            AppConstants.PrefKeys.tokenKey, AppConstants.PrefKeys.prefFileName
        )
        // Runs before the listeners are set up, so the ad item and ad link are already in place
        // when the ad image can be tapped.
        this.loadAdBanner()
        this.findViewById<VerticalViewPager>(ViewIds.viewPager).setPageTransformer(true, VerticalPageTransformer())
        this.findViewById<VerticalViewPager>(ViewIds.viewPager).overScrollMode =
            View.OVER_SCROLL_NEVER
        // The pager keeps up to 10 pages alive on each side of the current one, so a reader moving
        // back and forth does not rebuild nearby article fragments.
        this.findViewById<VerticalViewPager>(ViewIds.viewPager).offscreenPageLimit = 10
        // The three checkboxes start ticked, so confirming an overlay without touching its
        // checkbox saves its flag and the overlay is not shown again.
        this.findViewById<CheckBox>(ViewIds.checkboxD).isChecked = true
        this.findViewById<CheckBox>(ViewIds.checkboxB).isChecked = true
        this.findViewById<CheckBox>(ViewIds.checkboxG).isChecked = true
        // Tapping a label toggles its checkbox, giving each checkbox a larger touch target.
        this.findViewById<TextViewCustom>(ViewIds.labelB).setOnClickListener {
            this.findViewById<CheckBox>(ViewIds.checkboxB).isChecked =
                !this.findViewById<CheckBox>(ViewIds.checkboxB).isChecked
        }
        // The link comes from loadAdBanner; a link that no app can open raises an exception, which
        // is caught and printed so the tap does nothing.
        this.findViewById<ImageView>(ViewIds.adImage).setOnClickListener {
            try {
                if (customAdItem != null) logAdEvent(
                    customAdItem!!,
                    AppConstants.AnalyticsKeys.adOpenEvent
                )
                this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adLink)))
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
        this.findViewById<TextViewCustom>(ViewIds.labelD).setOnClickListener {
            this.findViewById<CheckBox>(ViewIds.checkboxD).isChecked =
                !this.findViewById<CheckBox>(ViewIds.checkboxD).isChecked
        }

        this.findViewById<TextViewCustom>(ViewIds.labelG).setOnClickListener {
            this.findViewById<CheckBox>(ViewIds.checkboxG).isChecked =
                !this.findViewById<CheckBox>(ViewIds.checkboxG).isChecked
        }

        // Closes the first overlay. If its checkbox is ticked it saves listingFlagKey as 1, which
        // makes the check in updateLayoutState fail afterwards, and then moves on to the listing
        // overlay.
        this.findViewById<FrameLayout>(ViewIds.optionOne).setOnClickListener {
            this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.GONE
            this.findViewById<RelativeLayout>(ViewIds.articleTutorialLayout).visibility = View.GONE
            AppConstants.PrefKeys.optionOneFlag = 1

            if (this.findViewById<CheckBox>(ViewIds.checkboxG).isChecked) {
                PrefUtils.savePrefInt(
                    this,
                    AppConstants.PrefKeys.prefName,
                    1,
                    AppConstants.PrefKeys.listingFlagKey
                )
            }
            this.showListingTutorial()
        }

        // Closes the second overlay. If its checkbox is ticked it saves articleFlagKey as 1, which
        // showArticleTutorial checks, and then recomputes which overlay comes next.
        this.findViewById<FrameLayout>(ViewIds.optionTwo).setOnClickListener {

            this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.GONE
            AppConstants.PrefKeys.optionTwoFlag = 1

            if (this.findViewById<CheckBox>(ViewIds.checkboxD).isChecked)
                PrefUtils.savePrefInt(
                    this,
                    AppConstants.PrefKeys.prefName,
                    1,
                    AppConstants.PrefKeys.articleFlagKey
                )
            this.updateLayoutState()
        }

        // Closes the third overlay. If its checkbox is ticked it saves magazineFlagKey as 1, which
        // is the flag showListingTutorial checks.
        this.findViewById<FrameLayout>(ViewIds.optionThree).setOnClickListener {
            this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.GONE
            AppConstants.PrefKeys.optionThreeFlag = 1
            if (this.findViewById<CheckBox>(ViewIds.checkboxB).isChecked)
                PrefUtils.savePrefInt(
                    this,
                    AppConstants.PrefKeys.prefName,
                    1,
                    AppConstants.PrefKeys.magazineFlagKey
                )

            this.updateLayoutState()
        }
        this.findViewById<FrameLayout>(ViewIds.backButton).setOnClickListener {
            this.onBackPressed()
        }

        this.findViewById<FrameLayout>(ViewIds.shareButton).setOnClickListener {
            try {
                // A visible loading indicator means a first page is still loading, so the button
                // is disabled instead of sharing.
                if (!this.findViewById<AVLoadingIndicatorView>(ViewIds.loadingIndicator).isShown) {
                    if (AppConstants.PrefKeys.arraySearchResult.size > 0) {
                        this.findViewById<FrameLayout>(ViewIds.shareButton).isEnabled = true
                        this.shareLink = ""

                        // Both ids must be set before a link can be built; otherwise a message is
                        // shown and nothing is shared.
                        if (TextUtils.isEmpty(AppConstants.CategoryState.selectedCategoryId)
                            || TextUtils.isEmpty(AppConstants.CategoryState.selectedArticleId)
                        ) {

                            MessageHelper.MessageDisplayer.show(
                                this,
                                this.getString(R.string.share_artcile_not_found)
                            )
                            return@setOnClickListener
                        }

                        val prefix = PrefUtils.getPrefStringValue(
                            this,
                            AppConstants.PrefKeys.shareKey,
                            AppConstants.PrefKeys.shareFile
                        )
                        // The link is the stored share prefix, the news path, the category id, a
                        // slash and the article id. The article id is form-encoded as UTF-8, so an
                        // id "a b" becomes "a+b".
                        this.shareLink = prefix + AppConfig.newsPath + AppConstants.CategoryState.selectedCategoryId + AppConfig.slash + URLEncoder.encode(
                            AppConstants.CategoryState.selectedArticleId,
                            "UTF-8"
                        )
                        this.shareText(this.shareLink)
                    } else {
                        MessageHelper.MessageDisplayer.show(
                            this,
                            this.getString(R.string.no_articles_to_share)
                        )
                    }
                } else this.findViewById<FrameLayout>(ViewIds.shareButton).isEnabled = false
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

        // Each page selection updates the shared index and selection, logs analytics and, on the
        // last page, starts a load-more. The scroll callbacks only write log lines.
        this.findViewById<VerticalViewPager>(ViewIds.viewPager).setOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.e("OnPageScrolled", position.toString())
            }

            override fun onPageSelected(position: Int) {
                // Written before anything else so that shareText and displayResults read the page
                // now on screen.
                AppConstants.PrefKeys.currentIndex = position
                currentPosition = position
                hostListener?.refresh()
                try {
                    // Only items with an articleUrl are logged, and each one produces two events:
                    // one as a search result and one as an article view.
                    if (AppConstants.PrefKeys.arraySearchResult[position].articleUrl != null) {
                        logArticleEvent(
                            AppConstants.PrefKeys.arraySearchResult[position],
                            AppConstants.AnalyticsKeys.searchEvent
                        )
                        logArticleEvent(
                            AppConstants.PrefKeys.arraySearchResult[position],
                            AppConstants.AnalyticsKeys.articleEvent
                        )
                    }
                    // toString() on a null value gives the text "null", so an item without a slug
                    // or URL stores that string.
                    AppConstants.CategoryState.selectedCategorySlug =
                        AppConstants.PrefKeys.arraySearchResult[position].categorySlug.toString()
                    AppConstants.CategoryState.selectedArticleUrl =
                        AppConstants.PrefKeys.arraySearchResult[position].articleUrl.toString()

                    // Example: 10 articles plus the placeholder make a list of size 11, so
                    // selecting position 10 reaches this branch.
                    if (position == AppConstants.PrefKeys.arraySearchResult.size - 1) {
                        this@HomeActivitySearch.updateNavigationButton()
                        if (!loading) {
                            // Set before the network check so that a second selection of the last
                            // page during the request does not start another one.
                            this@HomeActivitySearch.loading = true
                            if (AppUtils.isNetworkAvailable(this@HomeActivitySearch)) {
                                this@HomeActivitySearch.loadNextPage()
                                return
                            } else {
                                // When offline no request is made, so the flag is cleared at once
                                // and the page listener is told to restore its page.
                                this@HomeActivitySearch.loading = false
                                this@HomeActivitySearch.pageListener?.setState(
                                    isBusy = false,
                                    restorePage = true
                                )
                                return
                            }
                        }
                    }
                    // Reached on every page other than the last, and on the last page while a
                    // load-more is already pending.
                    this@HomeActivitySearch.updateNavigationButton()
                } catch (t: Exception) {
                    // Catches any exception from this handler, such as a position outside the
                    // shared list, and prints it, leaving the selection state partly updated.
                    t.printStackTrace()
                }
            }

            override fun onPageScrollStateChanged(position: Int) {
                Log.e("onPageScrollStateChanged", position.toString())
            }
        })

        this.findViewById<FrameLayout>(ViewIds.categoriesButton).setOnClickListener {
            this.navigateToCategories()
        }


        // When online, the empty layout is shown and the first page is requested again; when
        // offline, the results layout stays on screen.
        this.findViewById<TextViewCustom>(ViewIds.retryButton).setOnClickListener {
            if (AppUtils.isNetworkAvailable(this)) this.showEmptyState()
                .also { this.fetchSearchPage(false) }
            else {
                this.showResultsLayout()
            }
        }

        // Runs after every listener is in place, so results and callbacks find a fully wired
        // screen.
        this.updateResultList()
    }

    /**
     * Hides the results layout and shows the empty layout; used by the retry button before it
     * requests again.
     */
    private fun showEmptyState() {
        this.findViewById<RelativeLayout>(ViewIds.resultsLayout).visibility = View.GONE
        this.findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.VISIBLE
    }

    private fun showResultsLayout() {
        this.findViewById<RelativeLayout>(ViewIds.resultsLayout).visibility = View.VISIBLE
        this.findViewById<LinearLayout>(ViewIds.emptyLayout).visibility = View.GONE
    }

    /**
     * Does nothing when the home ad item or its detail list is null.
     */
    private fun loadAdBanner() {
        val adItem = AppConstants.PrefKeys.homeAdItem
        if (adItem?.articleDetail != null) {
            val detail = adItem.articleDetail!!
            if (detail.size > 0) {
                // A non-empty detail list hides the banner container and shows the first detail's
                // image, loaded from the static base URL, as a custom ad.
                this.findViewById<RelativeLayout>(ViewIds.adContainer).visibility = View.GONE

                Glide.with(this).load(AppConfig.staticBaseUrl + detail[0].getImage())
                    .into(this.findViewById<ImageView>(ViewIds.adImage))

                if (detail[0].getAdLink() != null) {
                    this.adLink = detail[0].getAdLink()!!
                }
                customAdItem = detail[0]
                // The adClickEvent is logged as soon as the custom ad is shown; a tap logs
                // adOpenEvent instead.
                logAdEvent(customAdItem!!, AppConstants.AnalyticsKeys.adClickEvent)
                this@HomeActivitySearch.findViewById<ImageView>(ViewIds.adImage).visibility = View.VISIBLE

            } else {
                // An empty detail list falls back to a banner ad placed in the container, using
                // the banner unit id from resources.
                this.findViewById<RelativeLayout>(ViewIds.adContainer).visibility = View.VISIBLE
                this.findViewById<ImageView>(ViewIds.adImage).visibility = View.GONE
                AppUtils.addBannerAd(
                    this,
                    this.findViewById<RelativeLayout>(ViewIds.adContainer),
                    this.resources.getString(R.string.banner_detail_top_adUnitId)
                )
            }
        }
    }


    private fun navigateToCategories() {
        // The search-dismissed flag and the cleared click tracker are set before leaving, so other
        // screens that read them see that search was closed.
        AppConstants.PrefKeys.searchDismissed = true
        AdClickTracker.clear()
        try {
            // Finishes the search-entry screen through its stored instance; any exception, such as
            // no instance being present, is caught and printed.
            Search_Activity.getInstance().finish()
        } catch (t: Exception) {
            t.printStackTrace()
        }
        PrefUtils.savePrefString(
            this,
            AppConstants.AnalyticsKeys.sessionKey,
            AppConstants.AnalyticsKeys.paramValue,
            AppConstants.PrefKeys.prefFileName
        )

        // CategoriesActivity is started only when it is not already running, so an existing one is
        // reused instead of stacked.
        if (!AppUtils.isActivityRunning("com.lanlatec.mobile.activity.CategoriesActivity", this))
            this.startActivity(Intent(this, CategoriesActivity::class.java))

        this.finish()
        // Sets the transition animation used when this screen closes.
        this.overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /**
     * Analytics is taken from the item at currentIndex, which onPageSelected keeps in step with
     * the pager. link is the link built by the share button.
     */
    private fun shareText(link: String) {
        val bundle = Bundle()
        // Throws when currentIndex is outside the list; the share button's catch prints that
        // exception and nothing is shared.
        val currentArticle = AppConstants.PrefKeys.arraySearchResult[AppConstants.PrefKeys.currentIndex]

        // Slug, date, title and tags are each added only when present. Spaces and hyphens become
        // underscores and the text is lowercased, so "Top-Stories" becomes "top_stories".
        currentArticle.categorySlug?.let {
            bundle.putString(
                AppConstants.AnalyticsKeys.articleSlugKey,
                it.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
            )
        }
        if (currentArticle.publishScheduleTime != null) {
            bundle.putString(
                AppConstants.AnalyticsKeys.dateKey,
                AppUtils.formatDateDashed(
                    currentArticle.publishScheduleTime.toString(),
                    this.getString(R.string.dateInputFormat)
                )
            )
        }

        currentArticle.articleUrl?.let {
            var truncatedTitle = it
            // Only the first 100 characters are kept before the text is normalised.
            if (truncatedTitle.length > 100) truncatedTitle = truncatedTitle.substring(0, 100)

            bundle.putString(
                AppConstants.AnalyticsKeys.titleKey,
                truncatedTitle.lowercase(Locale.ROOT).replace(" ", "_").replace("-", "_")
                    .lowercase(Locale.getDefault())
            )
        }
        // Keyword names are joined with "|", and a null name shows as "null". Example: names "A b"
        // and "c-d" give "A b|c-d", which becomes "a_b|c_d".
        currentArticle.metaKeywords?.map { keyword -> keyword?.name }
            ?.joinToString("|")?.let { tagString ->
                var truncatedTags = tagString
                if (truncatedTags.length > 100) {
                    truncatedTags = truncatedTags.substring(0, 100)
                }
                bundle.putString(
                    AppConstants.AnalyticsKeys.tagsKey,
                    truncatedTags.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                )
            }

        bundle.putString(
            AppConstants.AnalyticsKeys.paramName,
            AppConstants.AnalyticsKeys.paramValue
        )
        bundle.putString(
            AppConstants.AnalyticsKeys.sourceKey,
            AppConstants.AnalyticsKeys.shareSource
        )

        // The share event is logged before the chooser opens, so it is counted even if the reader
        // cancels the chooser.
        AppUtils.logAnalyticsEvent(
            this.firebaseAnalytics,
            bundle,
            AppConstants.AnalyticsKeys.shareEvent,
            "", this.analyticsAppInstanceId
        )

        // Sends the link as plain text with a subject line, through a chooser that lists every app
        // able to receive it.
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.type = this.resources.getString(R.string.text_plain)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link)
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.checkout_this))
        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        this.startActivity(
            Intent.createChooser(
                sharingIntent, this.getString(R.string.share_news_via)
            )
        )
    }

    /**
     * Shown only while articleFlagKey is not 1 and articleState is -1; otherwise the overlay views
     * are left as they are.
     */
    private fun showArticleTutorial() {
        if (PrefUtils.getPrefInt(
                this, AppConstants.PrefKeys.prefName, AppConstants.PrefKeys.articleFlagKey
            ) != 1
            && AppConstants.PrefKeys.articleState == -1
        ) {
            this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.VISIBLE
            // When the article tutorial layout is still visible, only the container is made
            // visible and this returns, so the first overlay is not replaced.
            if (this.findViewById<RelativeLayout>(ViewIds.articleTutorialLayout).visibility != View.GONE
            ) return
            // With results, this switches the overlay to the article hints by hiding the listing
            // parts; without results, it hides the overlay.
            if (AppConstants.PrefKeys.arraySearchResult.size > 0) {
                this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.VISIBLE
                this.findViewById<FrameLayout>(ViewIds.listingTutorialFrame).visibility = View.GONE
                this.findViewById<LinearLayout>(ViewIds.listingTutorialLayout).visibility = View.GONE
                this.findViewById<GifImageView>(ViewIds.tutorialGif).visibility = View.VISIBLE
                this.findViewById<LinearLayout>(ViewIds.articleTutorialHints).visibility =
                    View.VISIBLE
                this.findViewById<TextViewCustom>(ViewIds.articleTutorialSub)
                    .text = this.getString(R.string.tut_click_here_for_article_sub)

                this.findViewById<TextViewCustom>(ViewIds.articleTutorialText)
                    .text = this.getString(R.string.tut_click_here_for_article)
            } else {
                this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.GONE
                this.findViewById<GifImageView>(ViewIds.tutorialGif).visibility = View.GONE
                this.findViewById<LinearLayout>(ViewIds.articleTutorialHints).visibility =
                    View.GONE
            }
        }
    }

    private fun showListingTutorial() {
        // Tablets get no overlays and keep their bottom bar visibility unchanged.
        if (this.resources.getBoolean(R.bool.isTablet)) return

        this.findViewById<FrameLayout>(ViewIds.bottomBar).visibility = View.VISIBLE


        // The listing overlay is shown only while magazineFlagKey is not 1 and listingState is -1;
        // otherwise this falls through to the article overlay.
        if (PrefUtils.getPrefInt(
                this,
                AppConstants.PrefKeys.prefName,
                AppConstants.PrefKeys.magazineFlagKey
            ) != 1
            && AppConstants.PrefKeys.listingState == -1
        ) {
            this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.VISIBLE
            // A visible article tutorial layout means the first overlay is still open, so the
            // listing overlay waits until it is closed.
            if (this.findViewById<RelativeLayout>(ViewIds.articleTutorialLayout).visibility != View.GONE) {
                return
            }


            // The listing overlay needs at least one result; without one, every overlay view is
            // hidden.
            if (AppConstants.PrefKeys.arraySearchResult.size > 0) {
                this.findViewById<FrameLayout>(ViewIds.listingTutorialFrame).visibility = View.VISIBLE
                this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.VISIBLE
                this.findViewById<GifImageView>(ViewIds.listingTutorialGif).visibility = View.VISIBLE
                this.findViewById<LinearLayout>(ViewIds.listingTutorialLayout).visibility =
                    View.VISIBLE
                this.findViewById<LinearLayout>(ViewIds.articleTutorialHints).visibility =
                    View.GONE
                this.findViewById<GifImageView>(ViewIds.tutorialGif).visibility = View.GONE
                this.findViewById<TextViewCustom>(ViewIds.listingTutorialSub)
                    .text = this.getString(R.string.tut_click_here_for_lisiting_sub)

                this.findViewById<TextViewCustom>(ViewIds.listingTutorialText)
                    .text = this.getString(R.string.tut_click_here_for_lisiting)
            } else {
                this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = View.GONE
                this.findViewById<FrameLayout>(ViewIds.listingTutorialFrame).visibility =
                    View.GONE
                this.findViewById<GifImageView>(ViewIds.listingTutorialGif).visibility = View.GONE
                this.findViewById<LinearLayout>(ViewIds.listingTutorialLayout).visibility =
                    View.GONE
                this.findViewById<LinearLayout>(ViewIds.articleTutorialHints).visibility =
                    View.GONE
                this.findViewById<GifImageView>(ViewIds.tutorialGif).visibility = View.GONE
            }
        } else {
            this.showArticleTutorial()
        }
    }

    /**
     * Chooses between the first overlay and the later ones, and then calls showListingTutorial,
     * which may go on to the article overlay.
     */
    private fun updateLayoutState() {
        if (this.resources.getBoolean(R.bool.isTablet)) return
        // The bottom bar is hidden here; showListingTutorial, called at the end, makes it visible
        // again on phones.
        this.findViewById<FrameLayout>(ViewIds.bottomBar).visibility = View.GONE
        this.findViewById<GifImageView>(ViewIds.tutorialGif).visibility = View.GONE

        // The tutorial overlay shows only while
        // listingFlagKey is not 1, magazineState is -1 and there are results.
        val state = if ((
                    PrefUtils.getPrefInt(
                        this, AppConstants.PrefKeys.prefName, AppConstants.PrefKeys.listingFlagKey
                    ) != 1
                            && AppConstants.PrefKeys.magazineState == -1
                    ) && AppConstants.PrefKeys.arraySearchResult.size > 0
        ) View.VISIBLE else View.GONE

        this.findViewById<RelativeLayout>(ViewIds.tutorialContainer).visibility = state
        // The container and the first overlay share one visibility, so hiding one hides the other.
        this.findViewById<RelativeLayout>(ViewIds.articleTutorialLayout).visibility = state


        this.showListingTutorial()
    }

    override fun onBackPressed() {
        // loadNextPage has already advanced the page number, so a pending load-more is undone here
        // so that the next search starts from the last loaded page.
        if (loading) AppConstants.SessionState.currentPage = previousPage

        // Clears the tracker that createPageCallback registers its observers with, before this
        // screen closes.
        AdClickTracker.clear()

        // The result intent names the search-entry activity but carries no extras; the caller only
        // receives RESULT_OK.
        this.setResult(
            RESULT_OK, Intent(
                this,
                Search_Activity::class.java
            )
        )
        this.finish()
    }

    /**
     * loadMore is true for a load-more. With query " cricket " and currentPage 3, the path is
     * articleSearchPath + "cricket" + pageParamName + "3" + pageSizeParam. Only surrounding spaces
     * are trimmed from the query.
     */
    private fun fetchSearchPage(loadMore: Boolean) {
        // Nothing is requested when apiService is null. The request runs on the IO scheduler and
        // its callbacks run on the main thread, so they can update views.
        this.apiService?.getSearchResults(
            AppConfig.articleSearchPath + Uri.encode(searchQuery.trim())
                    + AppConstants.CategoryState.pageParamName + AppConstants.SessionState.currentPage + AppConstants.CategoryState.pageSizeParam
        )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(this.createPageCallback(loadMore))
    }

    private fun updateResultList() {
        // Results left in the shared list from an earlier screen are shown straight away, and the
        // first one is logged as viewed.
        if (AppConstants.PrefKeys.arraySearchResult.size > 0) {
            this.logArticleEvent(
                AppConstants.PrefKeys.arraySearchResult[0],
                AppConstants.AnalyticsKeys.articleEvent
            )
            this.displayResults()
        } else {
            // The list is cleared, and the pager told, before the first request, so the pager
            // never shows stale items while it loads.
            AppConstants.PrefKeys.arraySearchResult.clear()
            this.findViewById<VerticalViewPager>(ViewIds.viewPager).adapter?.notifyDataSetChanged()
            this.fetchSearchPage(false)
        }
    }

    /**
     * Logs the ad's title, cut to 100 characters, lowercased and with spaces and hyphens turned
     * into underscores, together with the common parameter.
     */
    private fun logAdEvent(item: ArticleDetailItem, eventName: String) {
        val bundle = Bundle()

        bundle.putString(
            AppConstants.AnalyticsKeys.paramName,
            AppConstants.AnalyticsKeys.paramValue
        )

        item.getTitle()?.let {
            var truncatedTitle = it
            if (truncatedTitle.length > 100) truncatedTitle = truncatedTitle.substring(0, 100)
            bundle.putString(
                AppConstants.AnalyticsKeys.titleKey,
                truncatedTitle.lowercase(Locale.ROOT).replace(" ", "_").replace("-", "_")
                    .lowercase(Locale.getDefault())
            )
        }

        AppUtils.logAnalyticsEvent(this.firebaseAnalytics, bundle, eventName, "", this.analyticsAppInstanceId)
    }

    private fun logArticleEvent(article: ArticleItem, eventName: String) {
        val bundle = Bundle()

        // A search event stores the slug under the category key; any other event stores it under
        // the article key and also adds the common parameter and the source value.
        if (eventName == AppConstants.AnalyticsKeys.searchEvent) {
            article.categorySlug?.let {
                bundle.putString(
                    AppConstants.AnalyticsKeys.categorySlugKey,
                    it.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                )
            }
        } else {
            article.categorySlug?.let {
                bundle.putString(
                    AppConstants.AnalyticsKeys.articleSlugKey,
                    it.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                )
            }

            bundle.putString(
                AppConstants.AnalyticsKeys.paramName,
                AppConstants.AnalyticsKeys.paramValue
            )
            bundle.putString(
                AppConstants.AnalyticsKeys.sourceKey,
                AppConstants.AnalyticsKeys.sourceValue
            )
        }

        // The date is reformatted with the input pattern from resources. It is added for every
        // event when present, as are the author, title and id below.
        article.publishScheduleTime?.let {
            bundle.putString(
                AppConstants.AnalyticsKeys.dateKey,
                AppUtils.formatDateDashed(
                    it,
                    this@HomeActivitySearch.getString(R.string.dateInputFormat)
                )
            )
        }

        article.reporterName?.let {
            bundle.putString(
                AppConstants.AnalyticsKeys.authorKey,
                it.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
            )
        }

        article.articleUrl?.let {
            var truncatedTitle = it
            if (truncatedTitle.length > 100) truncatedTitle = truncatedTitle.substring(0, 100)
            bundle.putString(
                AppConstants.AnalyticsKeys.titleKey,
                truncatedTitle.lowercase(Locale.ROOT).replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
            )
        }

        article.documentId?.let {
            bundle.putString(
                AppConstants.AnalyticsKeys.idKey,
                it
            )
        }

        AppUtils.logAnalyticsEvent(this.firebaseAnalytics, bundle, eventName, "", this.analyticsAppInstanceId)
    }

    /**
     * Builds the observer for one page request; loadMore tells it whether to replace the list or
     * append to it.
     */
    private fun createPageCallback(loadMore: Boolean): DisposableObserver<Response<ResponseBody>> {
        val instance = object : DisposableObserver<Response<ResponseBody>>() {
            // For a first load the indicator is shown. A load-more keeps it hidden, so
            // the share button stays usable while the next page loads. When offline, the loading
            // flag is cleared so a later scroll can try again.
            override fun onStart() {
                super.onStart()
                if (AppUtils.isNetworkAvailable(this@HomeActivitySearch)) {
                    this@HomeActivitySearch.findViewById<AVLoadingIndicatorView>(ViewIds.loadingIndicator).visibility =
                        if (!loadMore) View.VISIBLE else View.GONE
                } else {
                    loading = false
                    MessageHelper.MessageDisplayer.show(
                        this@HomeActivitySearch,
                        this@HomeActivitySearch.getString(R.string.no_internet)
                    )
                }
            }

            override fun onNext(response: Response<ResponseBody>) {
                try {
                    if (response.code() == AppConstants.ResponseCodes.successCode()) {
                        // A null body makes this line throw; the catch below then resets
                        // pagination as for an empty result.
                        val str = String(response.body()!!.bytes(), Charsets.UTF_8)
                        val searchResponse =
                            this@HomeActivitySearch.gson.fromJson(
                                str,
                                SearchResponse::class.java
                            )

                        // An empty or missing article list does not change the shared list;
                        // resetPagination moves the page number back instead.
                        if (searchResponse?.dataSearch?.articles != null && searchResponse.dataSearch!!.articles!!.isNotEmpty()) {
                            // a load-more drops the placeholder page appended by displayResults()
                            if (!loadMore) AppConstants.PrefKeys.arraySearchResult.clear()
                            else AppConstants.PrefKeys.arraySearchResult.removeAt(
                                AppConstants.PrefKeys.arraySearchResult.size - 1
                            )
                            val articles = searchResponse.dataSearch!!.articles!!
                            var i = 0
                            val n = articles.size
                            while (i < n) {
                                // Each article's content is rebuilt as an HTML page: heading, the
                                // two subheadings in font tags, and the original content in a
                                // custom-table div, wrapped in the shared prefix and suffix.
                                articles[i].content = AppConstants.HtmlTemplates.htmlPrefix +
                                        articles[i].heading +
                                        "</h3>\n\n<h4>\n" +
                                        AppConstants.PrefKeys.fontStart +
                                        articles[i].subHeadingOne +
                                        "</font>\n</h4>\n<h4>\n" +
                                        AppConstants.PrefKeys.fontStart +
                                        articles[i].subHeadingTwo +
                                        "</font>\n</h4>\n<div class=\"custom-table\"> <font color='#000000'>" +
                                        articles[i].content +
                                        "</font></div>\n" +
                                        AppConstants.HtmlTemplates.htmlSuffix
                                AppConstants.PrefKeys.arraySearchResult.add(articles[i])
                                i++
                            }
                            // Tells onComplete that a load-more added articles and that the pager
                            // must be redrawn.
                            resultsReady = true
                        } else this@HomeActivitySearch.resetPagination(loadMore)
                    } else this@HomeActivitySearch.resetPagination(loadMore)
                } catch (t: Exception) {
                    t.printStackTrace()
                    this@HomeActivitySearch.resetPagination(loadMore)
                }
                // Cleared on every outcome of onNext, after success, empty results and exceptions
                // alike.
                loading = false
            }

            override fun onError(t: Throwable) {
                // onError does not call displayResults, so the pager keeps whatever it showed
                // before.
                resultsReady = false

                // Only a load-more over an existing list asks the page listener to restore its
                // page and goes back to the page before it. A failed first load just leaves the
                // list as it was and hides its loading indicator.
                if (AppConstants.PrefKeys.arraySearchResult.size > 0 && loadMore) {
                    this@HomeActivitySearch.pageListener?.setState(isBusy = false, restorePage = true)
                    AppConstants.SessionState.currentPage = previousPage
                }
                this@HomeActivitySearch.findViewById<AVLoadingIndicatorView>(ViewIds.loadingIndicator).visibility = View.GONE

                loading = false
                t.printStackTrace()
            }

            // A first load redraws even with no results, so displayResults can show the empty
            // text. A load-more with nothing new skips the redraw, so no second placeholder is
            // added.
            override fun onComplete() {
                this@HomeActivitySearch.findViewById<AVLoadingIndicatorView>(ViewIds.loadingIndicator).visibility = View.GONE
                loading = false
                if (!loadMore || this@HomeActivitySearch.resultsReady) {
                    this@HomeActivitySearch.displayResults()
                }
            }
        }

        // The same tracker is cleared in onBackPressed and navigateToCategories.
        AdClickTracker.register(instance)
        return instance
    }

    /**
     * Moves currentPage back to previousPage. For a load-more it also records the failed page as
     * lastLoadedPage and tells the page listener to stop without restoring its page.
     */
    fun resetPagination(loadMore: Boolean) {
        if (loadMore) {
            AppConstants.SessionState.lastLoadedPage = AppConstants.SessionState.currentPage
            this.loading = false
            this.pageListener?.setState(isBusy = false, restorePage = false)
        }

        AppConstants.SessionState.currentPage = previousPage
    }

    /**
     * Its refresh() is called on every page selection.
     */
    var hostListener: HomeActivity.PageRefreshListener? = null

    /**
     * Example: currentPage 3 sets previousPage to 3 and currentPage to 4. A request is made only
     * while totalPages differs from 4; otherwise currentPage goes back to 3.
     */
    fun loadNextPage() {
        val sessionState = AppConstants.SessionState
        this.previousPage = sessionState.currentPage
        val nextPage = previousPage + 1
        sessionState.currentPage = nextPage

        if (AppUtils.isNetworkAvailable(this)) {
            if (sessionState.totalPages != sessionState.currentPage) {
                this.fetchSearchPage(true)
            } else {
                sessionState.currentPage = previousPage
                // No request is made, so the listener is told it is no longer busy and keeps its
                // page.
                this.pageListener?.setState(isBusy = false, restorePage = false)
            }
        } else {
            // When offline, the message appears only if the new page is not the total. The page
            // number is then rolled back and the listener is asked to restore its page.
            if (sessionState.totalPages != sessionState.currentPage) {
                MessageHelper.MessageDisplayer.show(
                    this@HomeActivitySearch,
                    this@HomeActivitySearch.getString(R.string.no_internet)
                )
            }
            sessionState.lastLoadedPage = sessionState.currentPage
            sessionState.currentPage = previousPage
            loading = false
            this.pageListener?.setState(isBusy = false, restorePage = true)
        }
    }

    /**
     * Set only through setListener; it receives setState calls when a load-more ends without
     * adding pages.
     */
    var pageListener: PageListener? = null
        private set

    fun setListener(listener: PageListener) {
        this.pageListener = listener
    }

    fun displayResults() {
        // The typeface is loaded from assets on every call and is passed only to a newly built
        // adapter.
        val typeface = Typeface.createFromAsset(
            this.assets,
            this.resources.getString(R.string.hind_vadodara_font)
        )

        if (AppConstants.PrefKeys.arraySearchResult.size > 0) {
            // placeholder page at the end of the pager
            AppConstants.PrefKeys.arraySearchResult.add(ArticleItem())
            if (pagerAdapter == null) {
                this.pagerAdapter = SearchNewsPagerAdapter(
                    this,
                    this.supportFragmentManager,
                    AppConstants.PrefKeys.arraySearchResult,
                    typeface
                )
                this.findViewById<VerticalViewPager>(ViewIds.viewPager).adapter = pagerAdapter
            } else this.findViewById<VerticalViewPager>(ViewIds.viewPager).adapter!!.notifyDataSetChanged()

            resultsReady = false
            this.findViewById<TextViewCustom>(ViewIds.emptyText).visibility = View.GONE
            this.findViewById<VerticalViewPager>(ViewIds.viewPager).visibility = View.VISIBLE
            // When the shared index points at the placeholder, the share button is hidden and the
            // listener is told it is no longer busy.
            if (AppConstants.PrefKeys.currentIndex == AppConstants.PrefKeys.arraySearchResult.size - 1) {
                this.pageListener?.setState(isBusy = false, restorePage = false)
                this.findViewById<FrameLayout>(ViewIds.shareButton).visibility = View.INVISIBLE
            } else this.findViewById<FrameLayout>(ViewIds.shareButton).visibility = View.VISIBLE

            this.findViewById<FrameLayout>(ViewIds.shareButton).isEnabled = true
            // currentPosition must be a valid index into the list, which now includes the
            // placeholder; a larger start position from the intent throws here.
            AppConstants.CategoryState.selectedCategorySlug = AppConstants.PrefKeys.arraySearchResult[currentPosition].categorySlug.toString()
            AppConstants.CategoryState.selectedArticleUrl = AppConstants.PrefKeys.arraySearchResult[currentPosition].articleUrl.toString()
        } else {
            this.findViewById<TextViewCustom>(ViewIds.emptyText).visibility = View.VISIBLE
            this.findViewById<VerticalViewPager>(ViewIds.viewPager).visibility = View.GONE
        }

        // updateLayoutState already calls showListingTutorial, so the listing overlay logic runs
        // twice here.
        this.updateLayoutState()
        this.showListingTutorial()
        // The pager moves to currentPosition only after the adapter holds the new items.
        this.findViewById<VerticalViewPager>(ViewIds.viewPager).currentItem = currentPosition
    }


    /**
     * Hides the share button on the placeholder page. Example: with a list of size 11, item 10
     * hides it and item 9 shows it.
     */
    fun updateNavigationButton() {
        this.findViewById<FrameLayout>(ViewIds.shareButton).visibility =
            if (this.findViewById<VerticalViewPager>(ViewIds.viewPager).currentItem ==
                AppConstants.PrefKeys.arraySearchResult.size - 1
            ) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        // Logs a screen event without a parameter bundle each time the screen returns to the
        // foreground.
        AppUtils.logAnalyticsEvent(
            this.firebaseAnalytics,
            null,
            AppConstants.AnalyticsKeys.screenEvent,
            AppConstants.AnalyticsKeys.paramValue, this.analyticsAppInstanceId
        )
    }
}
