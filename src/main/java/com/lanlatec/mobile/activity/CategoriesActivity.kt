/*
 * Runs the category menu screen: it picks a portrait or landscape layout, fills two ad slots, four
 * fixed category tiles, a category grid, sub-category sections, city highlights and magazines from
 * shared data in AppConstants, and sends each tap to a listing, search, video, e-paper or settings
 * screen. initView does the whole build and runs again from onConfigurationChanged. onResume
 * rebuilds any section that is still hidden, and two broadcast receivers, registered in onResume
 * and unregistered in onPause, rebuild the fixed categories or the category lists when a
 * background load reports it is done. Fixed category taps write navigation state into
 * AppConstants.SessionState and launch through startFixedCategory; most taps log an analytics
 * event first.
 */
package com.lanlatec.mobile.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.ViewIds
import app.ui2.HomeActivity2

import com.bumptech.glide.Glide
import com.dant.centersnapreyclerview.SnappingRecyclerView
import com.lanlatec.R
import com.lanlatec.customviews.IconsTextView
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.helper.SquareLinearLayout

import app.adapters.CategoryAdapter
import app.adapters.CityAdapter
import app.adapters.HomeSectionAdapter
import app.adapters.MagazineAdapter

import app.model.HomeItem

import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils

import app.config.AppConfig

import app.decoration.GridSpacingDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.util.Locale

class CategoriesActivity : HomeActivity2() {


    /**
     * One request code is shared by every startActivityForResult call here, so results from
     * settings, search, listings, videos and the e-paper all arrive with the same value.
     */
    private val requestCode = 100

    /**
     * Path, item id and code for each fixed tile start empty and are filled only by
     * updateFixedCategories when an item's value matches that tile's name; startFixedCategory
     * refuses to launch while any of the three is still empty.
     */
    private var fixedCategory4Path = ""
    private var fixedCategory4Id = ""
    private var fixedCategory4Code = ""

    private var fixedCategory3Path = ""
    private var fixedCategory3Id = ""
    private var fixedCategory3Code = ""

    private var fixedCategory2Path = ""
    private var fixedCategory2Id = ""
    private var fixedCategory2Code = ""

    private var fixedCategory1Path = ""
    private var fixedCategory1Id = ""
    private var fixedCategory1Code = ""

    private lateinit var typeface: Typeface

    /**
     * Links and items of the center and top ads, copied from the matching home item in initView;
     * the click handlers parse the link and log the item's title.
     */
    private var centerAdLink: String = ""
    private var adLink: String = ""
    private var centerAdItem: HomeItem? = null
    private var adItem: HomeItem? = null

    /**
     * Read from preferences under tokenKey in initView and passed to every analytics event and to
     * each adapter, so it must be loaded before the lists are set up.
     */
    private var analyticsAppInstanceId = ""

    /**
     * lateinit and created only once in initView, so a rerun after rotation keeps the same
     * instances that onResume registered and onPause unregisters.
     */
    private lateinit var sectionsReceiver: SectionsReceiver
    private lateinit var categoryReceiver: CategoryReceiver

    /**
     * Set by the first back press and cleared two seconds later, so only a second press inside
     * that window leaves the screen.
     */
    private var exitPending = false

    private var paused = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Rebuilds the fixed category tiles when a sections broadcast carries wsCalledSections set to
     * true; the extra must be present and true, so a broadcast without it or with false is
     * ignored.
     */
    private inner class SectionsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("wsCalledSections") &&
                intent.getBooleanExtra("wsCalledSections", false)
            ) {
                updateFixedCategories()
            }
        }
    }

    /**
     * Rebuilds the category grid and sub-category list when a broadcast carries wscalledCategory
     * set to true; any other broadcast on the same action does nothing.
     */
    private inner class CategoryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.hasExtra("wscalledCategory") &&
                intent.getBooleanExtra("wscalledCategory", false)
            ) {
                setupCategoryLists()
            }
        }
    }

    /**
     * Sends one analytics event for a menu tap. The name is normalised by turning spaces, then
     * hyphens, into underscores and lowercasing, so "Top-News Now" becomes "top_news_now". The
     * screen previously stored under prefKey is attached under userIdKey, or naValue when nothing
     * is stored. The id goes under the recent-news key and event when the name equals
     * recentNewsName, which openFixedCategory5 passes, and under the sub-category key and event in
     * every other case.
     */
    private fun logCategoryClick(
        categoryName: String,
        categoryId: String,
        source: String
    ) {

        val params = Bundle().apply {

            val key = AppConstants.AnalyticsKeys

            // Item name (normalized)
            putString(
                key.itemNameKey(),
                categoryName
                    .replace(" ", "_")
                    .replace("-", "_")
                    .lowercase(Locale.getDefault())
            )

            // The preference is read before the tapped screen overwrites it, so it still holds the
            // screen that was recorded on the previous navigation.
            putString(key.screenKey(), key.screenValue())

            val previousScreen = PrefUtils.getPrefString(
                this@CategoriesActivity,
                key.prefKey(),
                AppConstants.PrefKeys.prefFileName()
            )

            putString(
                key.userIdKey(),
                previousScreen.ifEmpty { key.naValue() }
            )
        }

        // Assigned exactly once in each branch below, which lets it be a val without an initial
        // value.
        val eventName: String



        // ---------------------------
        // CATEGORY EVENT
        // ---------------------------
        if (categoryName == AppConstants.AnalyticsKeys.recentNewsName()) {

            params.putString(
                AppConstants.AnalyticsKeys.recentNewsKey(),
                categoryId
                    .replace(" ", "_")
                    .replace("-", "_")
                    .lowercase(Locale.getDefault())
            )

            eventName = AppConstants.AnalyticsKeys.recentNewsEvent()

        } else {

            params.putString(
                AppConstants.AnalyticsKeys.subCategoryKey(),
                categoryId
                    .replace(" ", "_")
                    .replace("-", "_")
                    .lowercase(Locale.getDefault())
            )

            eventName = AppConstants.AnalyticsKeys.subCategoryEvent()
        }

        // ---------------------------
        // LOG EVENT
        // ---------------------------
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            params,
            eventName,
            "",
            analyticsAppInstanceId
        )
    }


    /**
     * Logs an ad impression or open. The title is cut to its first 100 characters, lowercased, and
     * spaces and hyphens become underscores, so "Big Sale - Today" becomes "big_sale___today".
     * With no item or no title, only the screen key is sent.
     */
    private fun logAdClick(
        item: HomeItem?,
        eventName: String
    ) {
        val params = Bundle()

        val key = AppConstants.AnalyticsKeys
        params.putString(key.screenKey(), key.screenValue())

        item?.title?.let { title ->

            val safeTitle = if (title.length > 100) {
                title.substring(0, 100)
            } else {
                title
            }

            params.putString(
                key.categoryNameKey(),
                safeTitle
                    .lowercase()
                    .replace(" ", "_")
                    .replace("-", "_")
                    .lowercase(Locale.getDefault())
            )
        }

        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            params,
            eventName,
            "",
            analyticsAppInstanceId
        )
    }


    /**
     * Puts an ad network banner in the slot's container, but only while the slot's own image is
     * not shown. Once loadAdImage has made the image visible, later calls for that slot do
     * nothing, so a served house ad is never replaced by a banner.
     */
    private fun showFallbackBanner(
        adImage: ImageView,
        adContainer: RelativeLayout,
        adUnitResId: Int
    ) {

        if (adImage.visibility != View.VISIBLE) {
            adContainer.visibility = View.VISIBLE
            adImage.visibility = View.GONE

            val adUnit = resources.getString(adUnitResId)
            AppUtils.addBannerAd(this, adContainer, adUnit)
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    private fun hideKeyboard() {
        currentFocus?.let { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * Builds the whole screen and runs both from onCreate and after every configuration change.
     * Because of that, each step must tolerate running again: receivers are created once, item
     * decorations are cleared before they are added, and click listeners are attached again to the
     * views of the new layout.
     */
    private fun initView() {

        // The layout is chosen from the current orientation, so a rotation handled by
        // onConfigurationChanged gets the landscape or portrait variant when this runs again.
        setContentView(
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                R.layout.activity_menu_landscape
            } else {
                R.layout.activity_menu
            }
        )

        val pref = AppConstants.PrefKeys
        analyticsAppInstanceId = PrefUtils.getPrefString(
            this,
            pref.tokenKey,
            pref.prefFileName()
        )

        // --------------------
        // Load center/top ads
        // --------------------
        pref.homeItem()
            ?.home
            ?.let { homeList ->
                if (homeList.isNotEmpty()) {
                    // Each home item is checked against both ad positions. An item that matches
                    // neither still calls showFallbackBanner for both slots. Example: the center
                    // item sits at index 1. Index 0 first puts banners in both slots. Index 1 then
                    // hides the center banner and shows the image. Any later index leaves the
                    // center slot alone, because its image is now visible.
                    homeList.forEachIndexed { index, homeItem ->

                        when {
                            // ---- Center Ad ----
                            homeItem?.position
                                .equals(pref.centerAdCategoryName()) -> {

                                homeItem?.adLink?.let {
                                    centerAdLink = it
                                }

                                // Kept so that openCenterAd can log this item's title when the
                                // image is tapped.
                                centerAdItem = homeItem

                                // Logged when the ad is loaded, not when it is tapped; the tap
                                // logs adOpenEvent instead.
                                logAdClick(
                                    homeItem,
                                    AppConstants.AnalyticsKeys.adShowEvent()
                                )

                                homeItem?.image?.let {
                                    loadAdImage(
                                        findViewById(ViewIds.imgAdViewCenter),
                                        findViewById(ViewIds.relAdViewCenter),
                                        it
                                    )
                                }
                            }

                            else -> {
                                // The center ad branch falls back to the menu center ad unit for
                                // both slots, while the top ad branch below uses the general
                                // banner unit.
                                showFallbackBanner(
                                    findViewById(ViewIds.imgAdViewCenter),
                                    findViewById(ViewIds.relAdViewCenter),
                                    R.string.banner_menu_center_adUnitId
                                )

                                showFallbackBanner(
                                    findViewById(ViewIds.imgAdView),
                                    findViewById(ViewIds.relAdView),
                                    R.string.banner_menu_center_adUnitId
                                )
                            }
                        }

                        // ---- Top Ad ----
                        when {
                            homeItem?.position
                                .equals(pref.adCategoryName()) -> {

                                homeItem?.adLink?.let {
                                    adLink = it
                                }

                                adItem = homeItem

                                logAdClick(
                                    homeItem,
                                    AppConstants.AnalyticsKeys.adShowEvent()
                                )

                                homeItem?.image?.let {
                                    loadAdImage(
                                        findViewById(ViewIds.imgAdView),
                                        findViewById(ViewIds.relAdView),
                                        it
                                    )
                                }
                            }

                            else -> {
                                showFallbackBanner(
                                    findViewById(ViewIds.imgAdViewCenter),
                                    findViewById(ViewIds.relAdViewCenter),
                                    R.string.banner_adUnitId
                                )
                                showFallbackBanner(
                                    findViewById(ViewIds.imgAdView),
                                    findViewById(ViewIds.relAdView),
                                    R.string.banner_adUnitId
                                )
                            }
                        }
                    }
                } else {
                    // No home data → fallback banners
                    showFallbackBanner(
                        findViewById(ViewIds.imgAdViewCenter),
                        findViewById(ViewIds.relAdViewCenter),
                        R.string.banner_adUnitId
                    )

                    showFallbackBanner(
                        findViewById(ViewIds.imgAdView),
                        findViewById(ViewIds.relAdView),
                        R.string.banner_adUnitId
                    )
                }
            }

        // --------------------
        // Receivers & Cache
        // --------------------
        // A rerun (after rotation) keeps the receivers that onResume registered.
        if (!::categoryReceiver.isInitialized) {
            // Both receivers are created together, so checking one of them is enough to know
            // whether the other exists.
            categoryReceiver = CategoryReceiver()
            sectionsReceiver = SectionsReceiver()
        }

        // Runs before the font is loaded and before the lists are set up.
        loadCachedLists()

        // --------------------
        // Fonts
        // --------------------
        typeface = Typeface.createFromAsset(
            assets,
            getString(R.string.arial_font)
        )

        // --------------------
        // Default values
        // --------------------

        findViewById<CheckBox>(ViewIds.checkBox).isChecked = true

        // --------------------
        // Click listeners
        // --------------------
        findViewById<ImageView>(ViewIds.imgAdViewCenter)
            .setOnClickListener { openCenterAd(this, it) }

        // Tapping either ad image opens its stored link through an ACTION_VIEW intent.
        findViewById<ImageView>(ViewIds.imgAdView)
            .setOnClickListener { openAd(this, it) }

        findViewById<IconsTextView>(ViewIds.settingsIcon)
            .setOnClickListener { openSettings(this, it) }

        findViewById<TextViewCustom>(ViewIds.checkBoxLabel)
            .setOnClickListener { toggleCheckBox(this, it) }

        findViewById<FrameLayout>(ViewIds.menuEnableLayout)
            .setOnClickListener { enableMenuItems(this, it) }

        findViewById<TextViewCustom>(ViewIds.searchText)
            .setOnClickListener { openSearchFromText(this, it) }

        findViewById<IconsTextView>(ViewIds.searchIcon)
            .setOnClickListener { openSearchFromIcon(this, it) }

        findViewById<LinearLayout>(ViewIds.fixedCategory1Layout)
            .setOnClickListener { openFixedCategory1(this, it) }

        findViewById<LinearLayout>(ViewIds.fixedCategory2Layout)
            .setOnClickListener { openFixedCategory2(this, it) }

        findViewById<SquareLinearLayout>(ViewIds.fixedCategory3Layout)
            .setOnClickListener { openFixedCategory3(this, it) }

        findViewById<SquareLinearLayout>(ViewIds.fixedCategory4Layout)
            .setOnClickListener { openFixedCategory4(this, it) }

        findViewById<LinearLayout>(ViewIds.fixedCategory5Layout)
            .setOnClickListener { openFixedCategory5(this, it) }

        // Looked up as nullable because only some layout variants include the videos row; the
        // listener is set only where it exists.
        findViewById<LinearLayout?>(ViewIds.videosLayout)
            ?.setOnClickListener { openVideos(this, it) }

        findViewById<LinearLayout>(ViewIds.videoGalleriesLayout)
            .setOnClickListener { openListing(ListingVideoActivity::class.java) }

        findViewById<LinearLayout>(ViewIds.slideShowsLayout)
            .setOnClickListener { openListing(ListingSlideShowActivity::class.java) }

        findViewById<LinearLayout>(ViewIds.epaperLayout)
            .setOnClickListener { openEPaper(this, it) }

        findViewById<ImageView>(ViewIds.categoryListIcon)
            .setOnClickListener { openCategoryList(this, it) }

        // --------------------
        // UI setup
        // --------------------
        refreshAllSections()

        // --------------------
        // Fetch app data if needed
        // --------------------
        if (pref.homeItem() == null) {
            // Data is fetched only when no home item is cached yet. The network check runs on the
            // IO dispatcher, and the no-internet message is sent back to the UI thread because it
            // touches views.
            lifecycleScope.launch(Dispatchers.IO) {
                if (!AppUtils.isNetworkAvailable(this@CategoriesActivity)) {
                    runOnUiThread {
                        MessageHelper.MessageDisplayer.show(
                            this@CategoriesActivity,
                            getString(R.string.no_internet)
                        )
                    }
                } else {
                    AppUtils.fetchAppData(this@CategoriesActivity)
                }
            }
        }
    }

    /**
     * Stores this screen under prefKey before leaving, so the next screen reads it as the previous
     * screen, the same way logCategoryClick reads it here.
     */
    private fun CategoriesActivity.openSettings(it: CategoriesActivity, view: View) {
        val key = AppConstants.AnalyticsKeys
        PrefUtils.setPrefString(
            it,
            key.prefKey(),
            key.screenValue(),
            AppConstants.PrefKeys.prefFileName()
        )
        startActivityForResult(
            Intent(it, SettingsActivity::class.java),
            requestCode
        )
    }

    /**
     * Lets a tap on the label flip the checkbox as well. The checkbox starts checked in initView.
     */
    private fun CategoriesActivity.toggleCheckBox(it: CategoriesActivity, view: View) {
        findViewById<CheckBox>(ViewIds.checkBox)
            .isChecked = !findViewById<CheckBox>(ViewIds.checkBox).isChecked
    }

    /**
     * Hides the promo, enables every child of the menu container and sets the in-memory menu state
     * to 1. The state is also saved to preferences only while the checkbox is checked, and
     * onResume keeps the promo hidden once that stored value is 1.
     */
    private fun CategoriesActivity.enableMenuItems(it: CategoriesActivity, view: View) {
        findViewById<LinearLayout>(ViewIds.promoLayout).visibility = View.GONE

        val pref = AppConstants.PrefKeys
        pref.setMenuState(1)

        val menuItemsContainer = findViewById<LinearLayout>(ViewIds.menuItemsContainer)
        for (i in 0 until menuItemsContainer.childCount) {
            menuItemsContainer.getChildAt(i).isEnabled = true
        }

        if (findViewById<CheckBox>(ViewIds.checkBox).isChecked) {
            PrefUtils.setPrefInt(
                it,
                pref.menuEnabledKey(),
                1,
                pref.menuPrefFile()
            )
        }
    }

    private fun CategoriesActivity.openSearchFromText(it: CategoriesActivity, view: View) {
        openSearch()
    }

    private fun CategoriesActivity.openSearchFromIcon(it: CategoriesActivity, view: View) {
        openSearch()
    }

    /**
     * Opens the first fixed category. The launch intent is sent before the session fields below
     * are written; because an activity launch is carried out asynchronously, the new screen still
     * gets created after this handler has finished writing them.
     */
    private fun CategoriesActivity.openFixedCategory1(it: CategoriesActivity, view: View) {
        val key = AppConstants.AnalyticsKeys

        logCategoryClick(
            categoryName = key.openCategory1Name(),
            categoryId = key.openCategory1Name(),
            source = key.sourceKey()
        )

        // SessionState is shared, process-wide navigation state that the listing screens read,
        // which is why every fixed tile resets the same set of flags.
        val session = AppConstants.SessionState

        // --------------------
        // Mark navigation type
        // --------------------
        session.setFromFixedCategory(false)

        // --------------------
        // Open category
        // --------------------
        startFixedCategory(
            it.fixedCategory1Path,
            it.fixedCategory1Id,
            it.fixedCategory1Code
        )

        // --------------------
        // Update session state
        // --------------------
        session.setFromCategoryLink(false)
        session.setCategoryPath(it.fixedCategory1Path)
        session.setCurrentSubCategoryUrl(it.fixedCategory1Id)
        session.setCategoryCode(it.fixedCategory1Code)

        session.setRecentNews(false)
        session.setShowAll(false)
        session.setOpenedFromCategory(false)
        session.setLaunchedFromMenu(true)

        Log.e("FROM_FIXED_CATEGORY_1", session.getSessionTag().toString())

        // Clears the category back stack so the listing starts from this top-level category rather
        // than from an earlier drill-down.
        AppConstants.PrefKeys.getCategoryStack().clear()
    }

    /**
     * Same sequence as the first tile, using the second tile's path, id and code.
     */
    private fun CategoriesActivity.openFixedCategory2(it: CategoriesActivity, view: View) {
        val key = AppConstants.AnalyticsKeys

        logCategoryClick(
            categoryName = key.fixedCategory2Name(),
            categoryId = key.fixedCategory2Name(),
            source = key.sourceKey()
        )

        val session = AppConstants.SessionState

        // --------------------
        // Mark navigation type
        // --------------------
        session.setFromFixedCategory(false)

        // --------------------
        // Open category
        // --------------------
        startFixedCategory(
            it.fixedCategory2Path,
            it.fixedCategory2Id,
            it.fixedCategory2Code
        )

        // --------------------
        // Update session state
        // --------------------
        session.setFromCategoryLink(false)
        session.setCategoryPath(it.fixedCategory2Path)
        session.setCurrentSubCategoryUrl(it.fixedCategory2Id)
        session.setCategoryCode(it.fixedCategory2Code)

        session.setRecentNews(false)
        session.setShowAll(false)
        session.setOpenedFromCategory(false)
        session.setLaunchedFromMenu(true)

        Log.e("FROM_FIXED_CATEGORY_2", session.getSessionTag().toString())

        AppConstants.PrefKeys.getCategoryStack().clear()
    }


    /**
     * Same sequence as the first tile, using the third tile's values; setFromFixedCategory(false)
     * comes later here but writes the same value.
     */
    private fun CategoriesActivity.openFixedCategory3(it: CategoriesActivity, view: View) {
        val key = AppConstants.AnalyticsKeys

        logCategoryClick(
            categoryName = key.fixedCategory3Name(),
            categoryId = key.fixedCategory3Name(),
            source = key.sourceKey()
        )

        // --------------------
        // Start fixed category
        // --------------------
        startFixedCategory(
            it.fixedCategory3Path,
            it.fixedCategory3Id,
            it.fixedCategory3Code
        )

        // --------------------
        // Configure session state
        // --------------------
        val session = AppConstants.SessionState

        session.setFromCategoryLink(false)
        session.setCategoryPath(it.fixedCategory3Path)
        session.setCurrentSubCategoryUrl(it.fixedCategory3Id)
        session.setCategoryCode(it.fixedCategory3Code)

        session.setRecentNews(false)
        session.setShowAll(false)
        session.setOpenedFromCategory(false)
        session.setFromFixedCategory(false)
        session.setLaunchedFromMenu(true)

        Log.e("FROM_FIXED_CATEGORY_3", session.getSessionTag().toString())

        // Clear navigation stack
        AppConstants.PrefKeys.getCategoryStack().clear()
    }


    /**
     * Writes all session state and clears the stack before launching, the reverse of the first
     * three tiles; the values written are the same.
     */
    private fun CategoriesActivity.openFixedCategory4(it: CategoriesActivity, view: View) {

        val key = AppConstants.AnalyticsKeys

        logCategoryClick(
            categoryName = key.fixedCategory4Name(),
            categoryId = key.fixedCategory4Name(),
            source = key.sourceKey()
        )

        val session = AppConstants.SessionState

        // --------------------
        // Mark navigation source
        // --------------------
        session.setFromFixedCategory(false)
        session.setFromCategoryLink(false)

        // --------------------
        // Set category state
        // --------------------
        session.setCategoryPath(it.fixedCategory4Path)
        session.setCurrentSubCategoryUrl(it.fixedCategory4Id)
        session.setCategoryCode(it.fixedCategory4Code)

        session.setRecentNews(false)
        session.setShowAll(false)
        session.setOpenedFromCategory(false)
        session.setLaunchedFromMenu(true)

        Log.e("FROM_FIXED_CATEGORY_4", session.getSessionTag().toString())

        // Clear category back stack
        AppConstants.PrefKeys.getCategoryStack().clear()

        // --------------------
        // Start listing
        // --------------------
        startFixedCategory(
            it.fixedCategory4Path,
            it.fixedCategory4Id,
            it.fixedCategory4Code
        )
    }

    /**
     * Recent news reuses the third tile's path, id and code but sets recentNews to true and sets a
     * slug. It clears the section stack, not the category stack that the other tiles clear. Like
     * the others, it launches only once the third tile's fields have been filled.
     */
    private fun CategoriesActivity.openFixedCategory5(it: CategoriesActivity, view: View) {

        val key = AppConstants.AnalyticsKeys

        // Passing recentNewsName as the name makes logCategoryClick log under the recent-news key
        // and event.
        logCategoryClick(
            categoryName = key.recentNewsName(),
            categoryId = key.recentNewsName(),
            source = key.sourceKey()
        )

        val session = AppConstants.SessionState

        // --------------------
        // Navigation source
        // --------------------
        session.setFromCategoryLink(false)
        session.setFromFixedCategory(false)

        // --------------------
        // Category data (uses fixed category 3)
        // --------------------
        session.setCategoryPath(it.fixedCategory3Path)
        session.setCurrentSubCategoryUrl(it.fixedCategory3Id)
        session.setCategoryCode(it.fixedCategory3Code)

        // --------------------
        // Recent news flags
        // --------------------
        session.setRecentNews(true)
        session.setShowAll(false)
        session.setOpenedFromCategory(false)
        session.setLaunchedFromMenu(true)

        Log.e("FROM_FIXED_CATEGORY_5", session.getSessionTag().toString())

        // --------------------
        // Reset navigation stacks
        // --------------------
        AppConstants.PrefKeys.getSectionStack().clear()

        // --------------------
        // Slug for recent news
        // --------------------
        session.setSlug(AppConfig.plusSlug)

        // --------------------
        // Start listing
        // --------------------
        startFixedCategory(
            it.fixedCategory3Path,
            it.fixedCategory3Id,
            it.fixedCategory3Code
        )
    }

    /**
     * Logs under the video names and stores this screen for the next one to read. It then opens
     * the video screen with the shared request code and the enter/exit slide animation.
     */
    private fun CategoriesActivity.openVideos(it: CategoriesActivity, view: View) {

        val key = AppConstants.AnalyticsKeys

        logCategoryClick(
            categoryName = key.videoEventName(),
            categoryId = key.videoEventName(),
            source = key.videoEventKey()
        )

        val videosIntent = Intent(it, VideoActivity::class.java)

        // Store screen tracking
        PrefUtils.setPrefString(
            it,
            key.prefKey(),
            key.screenValue(),
            AppConstants.PrefKeys.prefFileName()
        )

        startActivityForResult(videosIntent, requestCode)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /** Opens the video-gallery or the slide-show list, as openVideos opens the reels. */
    private fun openListing(screen: Class<*>) {
        startActivityForResult(Intent(this, screen), requestCode)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    private fun CategoriesActivity.openEPaper(it: CategoriesActivity, view: View) {

        val key = AppConstants.AnalyticsKeys

        // The e-paper name is used for the name, the id and the source.
        logCategoryClick(
            categoryName = key.epaperName(),
            categoryId = key.epaperName(),
            source = key.epaperName()
        )

        // Store screen tracking
        PrefUtils.setPrefString(
            it,
            key.prefKey(),
            key.screenValue(),
            AppConstants.PrefKeys.prefFileName()
        )

        startActivityForResult(
            Intent(it, EPaperActivity::class.java),
            requestCode
        )
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * Opens the full category listing with show-all set and every pagination and selection value
     * reset. Unlike startFixedCategory, it has no empty-field check, so it always launches.
     */
    private fun CategoriesActivity.openCategoryList(it: CategoriesActivity, view: View) {

        val session = AppConstants.SessionState
        val pref = AppConstants.PrefKeys
        val key = AppConstants.AnalyticsKeys
        val cat = AppConstants.CategoryState

        // --------------------
        // 1. Reset pagination & cache
        // --------------------
        session.setPageIndex(1)
        session.setFromCategoryLink(false)
        pref.setLastPage(0)

        // --------------------
        // 2. Clear category selection state
        // --------------------
        cat.setCategoryTitle("")
        cat.setCategoryLabel("")

        // --------------------
        // 3. Configure session listing state
        // --------------------
        session.setSlug(AppConstants.ItemKeys.CategorySlug)
        // Title is the category prefix followed by the literal "category".
        session.setTitle(cat.getCategoryPrefix() + "category")

        session.setLaunchedFromMenu(false)
        session.setListPath(AppConfig.articleListPath)

        session.setRecentNews(false)
        session.setShowAll(true)
        session.setOpenedFromCategory(false)
        session.setRequiresReload(false)

        session.setFromCache(true)
        session.setFromFixedCategory(false)


        // --------------------
        // 4. Choose launch activity (replaces this activity's intent)
        // --------------------
        it.intent = if (pref.isHomeScreenEnabled()) {
            Intent(it, HomeActivity::class.java)
        } else {
            Intent(it, ListingActivity::class.java)
        }

        // --------------------
        // 5. Set preference state
        // --------------------
        PrefUtils.setPrefString(
            it,
            key.prefKey(),
            key.screenValue(),
            pref.prefFileName()
        )

        it.intent.putExtra(pref.extraFromSection(), false)
        it.intent.putExtra(pref.extraFromFeature(), false)
        it.intent.putExtra(pref.extraCategoryName(), "")

        session.setPosition(0)

        // --------------------
        // 6. Clear navigation stack
        // --------------------
        pref.getCategoryStack().clear()


        // --------------------
        // 7. Start activity
        // --------------------
        it.startActivityForResult(it.intent, requestCode)
        it.overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    /**
     * Any exception from logging or starting the view intent is caught and printed, so a tap on a
     * link that no installed app can open does not crash the screen.
     */
    private fun CategoriesActivity.openCenterAd(it: CategoriesActivity?, view: View) {
        try {
            logAdClick(
                centerAdItem,
                AppConstants.AnalyticsKeys.adOpenEvent()
            )
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(centerAdLink))
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same handling as openCenterAd, using the top ad's link and item.
     */
    private fun CategoriesActivity.openAd(it: CategoriesActivity, view: View) {
        try {
            logAdClick(
                adItem,
                AppConstants.AnalyticsKeys.adOpenEvent()
            )
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(adLink))
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun clearExitPending(activity: CategoriesActivity) {
        activity.exitPending = false
    }

    /**
     * First press shows a hint and arms exitPending; a second press within 2000 ms goes to the
     * default back handling. Example: presses at 0 ms and 1500 ms leave the screen, while presses
     * at 0 ms and 2500 ms only show the hint twice.
     */
    override fun onBackPressed() {
        if (exitPending) return super.onBackPressed()

        exitPending = true
        Toast.makeText(
            this,
            getString(R.string.click_back_toexit), Toast.LENGTH_SHORT).show()
        Handler().postDelayed( { clearExitPending(this) }, 2000L )
    }

    override fun onPause() {
        super.onPause()
        try {
            // Unregistering a receiver that is not registered throws, so both calls sit in one
            // try; if the first call throws, the second one is skipped.
            unregisterReceiver( sectionsReceiver )
            unregisterReceiver( categoryReceiver )
        } catch( e1: Exception ) {
            e1.printStackTrace()
        }
        paused = true
    }

    override fun onResume() {
        super.onResume()

        // Logged on every resume, so returning from any child screen counts as another screen
        // view.
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            null,
            AppConstants.AnalyticsKeys.screenViewEvent(),
            AppConstants.AnalyticsKeys.screenValue(),
            analyticsAppInstanceId
        )
        // Register broadcast receivers
        registerReceiver(sectionsReceiver, IntentFilter("com.guajartsamachar.SectionsListService"))
        // Registered on every resume and removed in onPause, so broadcasts are handled only while
        // the screen is in the foreground.
        registerReceiver(categoryReceiver, IntentFilter("com.lanlatec.CategoryListService"))

        hideKeyboard()


        // Each section is rebuilt only while its view is GONE, so data that arrived while the
        // screen was in the background appears on return without rebuilding sections that are
        // already shown.
        if( findViewById<LinearLayout>(ViewIds.fixedCategoriesLayout).visibility ==
            View.GONE) {

            updateFixedCategories()
        }
        if( findViewById<SnappingRecyclerView>(ViewIds.highlightsList).visibility ==
            View.GONE) {

            setupHighlights()
        }
        if( findViewById<RecyclerView>(ViewIds.categoryGrid).visibility ==
            View.GONE) {

            setupCategoryLists()
        }
        if( findViewById<SnappingRecyclerView>(ViewIds.magazinesList).visibility ==
            View.GONE) {

            setupMagazines()
        }

        // Menu modes
        val pref = AppConstants.PrefKeys
        // The promo shows only when the stored menu flag is not 1, the in-memory menu state is -1,
        // at least one city is loaded and the device is not a tablet. In every other case it is
        // hidden, except that a state of -1 with no cities or on a tablet leaves its visibility
        // unchanged.
        if( PrefUtils.getPrefInt( this, pref.menuPrefFile(), pref.menuEnabledKey() ) != 1 ) {
            if( pref.getMenuState() == -1 ) {
                if( AppConstants.DataStore.cities.size > 0
                    && !resources.getBoolean( R.bool.isTablet ) ) {
                    findViewById<LinearLayout>(ViewIds.promoLayout)
                        .visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(ViewIds.promoLayout).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(ViewIds.promoLayout).visibility = View.GONE
        }
    }

    /**
     * The layout and every view are rebuilt by rerunning initView, which picks the layout for the
     * new orientation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        runOnUiThread { reloadMenu(this) }
    }

    private fun reloadMenu(activity: CategoriesActivity) {
        initView()
    }

    /**
     * Launches the listing for one fixed category, but only when path, id and code are all
     * non-empty. Otherwise it shows the connection-failure message; this happens when
     * updateFixedCategories found no matching item for the tile, for example before the sections
     * data has loaded.
     */
    private fun startFixedCategory(path: String, id: String, code: String) {

        if (path.isNotEmpty() && id.isNotEmpty() && code.isNotEmpty()) {

            val pref = AppConstants.PrefKeys
            // The home-screen preference decides whether HomeActivity or ListingActivity shows the
            // category.
            val intent = if (pref.isHomeScreenEnabled()) {
                Intent(this, HomeActivity::class.java)
            } else {
                Intent(this, ListingActivity::class.java)
            }

            PrefUtils.setPrefString(
                this,
                AppConstants.AnalyticsKeys.prefKey(),
                AppConstants.AnalyticsKeys.screenValue(),
                pref.prefFileName()
            )

            intent.apply {
                putExtra(pref.extraFromSection(), false)
                putExtra(pref.extraFromFeature(), false)
                putExtra(pref.extraCategoryName(), "")
            }

            // Paging is reset so the listing opens at page 1 and position 0 and can be served from
            // cache.
            val session = AppConstants.SessionState
            session.setRequiresReload(false)
            pref.setLastPage(0)
            session.setFromCache(true)
            session.setPageIndex(1)
            session.setPosition(0)

            startActivityForResult(intent, requestCode)
            overridePendingTransition(R.anim.enter, R.anim.exit)
        } else {
            MessageHelper.MessageDisplayer.show(
                this,
                getString(R.string.connection_failure)
            )
        }
    }

    /**
     * Clears the search history, recent and pending query lists before each search. It then passes
     * the trimmed text shown in the search field as the starting query.
     */
    private fun openSearch() {

        val pref = AppConstants.PrefKeys
        val key = AppConstants.AnalyticsKeys

        // Reset search caches
        pref.getSearchHistory().clear()
        pref.getRecentQueries().clear()
        pref.getPendingQueries().clear()

        val searchIntent = Intent(this, Search_Activity::class.java)

        PrefUtils.setPrefString(
            this,
            key.prefKey(),
            key.screenValue(),
            pref.prefFileName()
        )

        searchIntent.putExtra(
            pref.extraSearchQuery(),
            findViewById<TextViewCustom>(ViewIds.searchText).text.toString().trim()
        )

        startActivityForResult(searchIntent, requestCode)
    }

    /**
     * Rebuilds the four data-driven sections in this order. Each one reads AppConstants directly,
     * so it can be called again whenever new data arrives.
     */
    private fun refreshAllSections() {
        updateFixedCategories()
        setupCategoryLists()
        setupHighlights()
        setupMagazines()
    }

    /* ---------------------------------------------------
       Setup City Highlights
       --------------------------------------------------- */
    private fun setupHighlights() {

        val dataStore = AppConstants.DataStore

        // With no cities loaded the list is not touched, so its visibility stays as it was, and
        // onResume calls this again while the list is still GONE.
        if (dataStore.cities.size > 0) {

            val highlightsList = findViewById<SnappingRecyclerView>(ViewIds.highlightsList)

            highlightsList.apply {
                visibility = View.VISIBLE
                setHasFixedSize(true)

                layoutManager = LinearLayoutManager(
                    this@CategoriesActivity,
                    RecyclerView.HORIZONTAL,
                    false
                )

                // The typeface used here is loaded in initView, which calls this only after it has
                // done so.
                adapter = CityAdapter(
                    this@CategoriesActivity,
                    dataStore.cities,
                    typeface,
                    firebaseAnalytics,
                    analyticsAppInstanceId
                )
            }
        }
    }

    /* ---------------------------------------------------
       Setup Magazines
       --------------------------------------------------- */
    private fun setupMagazines() {

        // Same pattern as setupHighlights: nothing happens when no magazines are loaded.
        if (AppConstants.DataStore.magazines.size > 0) {

            Log.e(
                "GARVI_MAGAZINE",
                PrefUtils.getPrefString(
                    this,
                    AppConstants.AnalyticsKeys.prefKey(),
                    AppConstants.PrefKeys.prefFileName()
                )
            )

            val magazinesList = findViewById<SnappingRecyclerView>(ViewIds.magazinesList)

            magazinesList.apply {
                visibility = View.VISIBLE
                setHasFixedSize(true)

                layoutManager = LinearLayoutManager(
                    this@CategoriesActivity,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )

                adapter = MagazineAdapter(
                    this@CategoriesActivity,
                    AppConstants.DataStore.magazines,
                    typeface,
                    firebaseAnalytics,
                    analyticsAppInstanceId
                )
            }
        }
    }

    /* ---------------------------------------------------
       Load Ads
       --------------------------------------------------- */
    private fun loadAdImage(
        imageView: ImageView,
        adContainer: RelativeLayout,
        imageUrl: String
    ) {
        // Hides the slot's banner container and shows the image view instead, which is the
        // visibility that showFallbackBanner checks before it adds a banner.
        adContainer.visibility = View.GONE

        // imageUrl is relative and is joined onto staticBaseUrl.
        Glide.with(this)
            .load(AppConfig.staticBaseUrl + imageUrl)
            .into(imageView)

        imageView.visibility = View.VISIBLE

    }

    /**
     * Public, because CategoryReceiver calls it when category data arrives; initView and onResume
     * also call it. A missing category or sub-category list hides the matching view.
     */
    fun setupCategoryLists() {
        val categoryGrid = findViewById<RecyclerView>(ViewIds.categoryGrid)
        val subCategoriesList = findViewById<RecyclerView>(ViewIds.subCategoriesList)

        // -------------------------
        // Main Categories
        // -------------------------
        val dataStore = AppConstants.DataStore
        if (dataStore.categories.size > 0) {
            categoryGrid.visibility = View.VISIBLE

            // The !! throws if either divider drawable cannot be loaded.
            val horizontalDivider = ContextCompat.getDrawable(
                this,
                R.drawable.divider_horizontal
            )!!

            val verticalDivider = ContextCompat.getDrawable(
                this,
                R.drawable.divider_vertical
            )!!

            // Five columns in landscape and three in portrait. The same span count is given to the
            // decoration so its dividers line up with the grid.
            val spanCount =
                if (resources.configuration.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                    5
                } else {
                    3
                }

            categoryGrid.apply {
                setHasFixedSize(true)
                layoutManager = GridLayoutManager(this@CategoriesActivity, spanCount)

                // Existing decorations are removed first. Without this, each call from the
                // receiver, onResume or a rerun of initView would add one more decoration and
                // widen the spacing.
                while (itemDecorationCount > 0) removeItemDecorationAt(0)
                addItemDecoration(
                    GridSpacingDecoration(
                        horizontalDivider,
                        verticalDivider,
                        spanCount,
                        dataStore.categories
                    )
                )

                adapter = CategoryAdapter(
                    this@CategoriesActivity,
                    dataStore.categories,
                    firebaseAnalytics,
                    analyticsAppInstanceId = analyticsAppInstanceId
                )
            }
        } else {
            categoryGrid.visibility = View.GONE
        }

        // -------------------------
        // Sub Categories
        // -------------------------
        if (dataStore.subCategories.size > 0) {
            subCategoriesList.visibility = View.VISIBLE

            subCategoriesList.apply {
                setHasFixedSize(true)
                layoutManager =
                    LinearLayoutManager(this@CategoriesActivity, RecyclerView.VERTICAL, false)

                // The previous screen is read at build time and falls back to naValue when empty,
                // the same rule logCategoryClick uses.
                adapter = HomeSectionAdapter(
                    this@CategoriesActivity,
                    dataStore.subCategories,
                    firebaseAnalytics,
                    analyticsAppInstanceId = analyticsAppInstanceId,
                    previousScreen = PrefUtils.getPrefString(
                        this@CategoriesActivity,
                        AppConstants.AnalyticsKeys.prefKey(),
                        AppConstants.PrefKeys.prefFileName()
                    ).ifEmpty {
                        AppConstants.AnalyticsKeys.naValue()
                    }
                )
            }
        } else {
            subCategoriesList.visibility = View.GONE
        }
    }



    /**
     * Public, because SectionsReceiver calls it when sections data arrives. Each item whose value
     * matches one of the four fixed names, ignoring case, fills that tile's id, code, path and
     * label; items that match none are skipped. If two items match the same name, the later one
     * wins. With no items at all, the whole fixed block is hidden.
     */
    fun updateFixedCategories() {
        val itemKeys = AppConstants.ItemKeys
        val items = itemKeys.getItems()

        // Handle empty items
        if (items.isEmpty()) {
            findViewById<View>(ViewIds.fixedCategoriesLayout).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.fixedCategory2Row).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.fixedCategory3Row).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.fixedCategory4Row).visibility = View.GONE
            return
        }

        items.forEach { dataItem ->
            when {
                dataItem.getValue()
                    .equals(itemKeys.getFixedCategory1Name(), ignoreCase = true) -> {

                    fixedCategory1Id = dataItem.getItemId().toString()
                    // The code stored is the matched value itself, and the path is a fixed
                    // AppConfig path chosen by the tile, not one taken from the item.
                    fixedCategory1Code = dataItem.getValue().toString()

                    fixedCategory1Path = AppConfig.topStoriesPath

                    findViewById<TextViewCustom>(ViewIds.fixedCategory1Text)
                        .text = dataItem.getName()
                }

                dataItem.getValue()
                    .equals(itemKeys.getFixedCategory2Name(), ignoreCase = true) -> {

                    fixedCategory2Id = dataItem.getItemId().toString()
                    fixedCategory2Code = dataItem.getValue().toString()

                    fixedCategory2Path = AppConfig.topHeadNewsPath

                    findViewById<TextViewCustom>(ViewIds.fixedCategory2Text)
                        .text = dataItem.getName()
                }

                dataItem.getValue()
                    .equals(itemKeys.getFixedCategory3Name(), ignoreCase = true) -> {

                    fixedCategory3Id = dataItem.getItemId().toString()
                    fixedCategory3Code = dataItem.getValue().toString()

                    fixedCategory3Path = AppConfig.allRecentNewsPath

                    findViewById<TextViewCustom>(ViewIds.fixedCategory3Text)
                        .text = dataItem.getName()
                }

                dataItem.getValue()
                    .equals(itemKeys.getFixedCategory4Name(), ignoreCase = true) -> {

                    fixedCategory4Id = dataItem.getItemId().toString()
                    fixedCategory4Code = dataItem.getValue().toString()

                    fixedCategory4Path = AppConfig.topReadNewsPath

                    findViewById<TextViewCustom>(ViewIds.fixedCategory4Text)
                        .text = dataItem.getName()
                }
            }
        }

        // The block and its rows are shown whenever the list is not empty, even if no item matched
        // a tile; such a tile keeps empty fields, and startFixedCategory then shows the failure
        // message.
        findViewById<View>(ViewIds.fixedCategoriesLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.fixedCategory2Row).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.fixedCategory3Row).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.fixedCategory4Row).visibility = View.VISIBLE
    }

}
