/*
 * Shows an e-paper edition full screen as a vertically swiped pager of page images, with share,
 * download, back and an ad slot. onCreate inflates the binding and calls initPages, which reads
 * the city, date, start position and a JSON page list from the launching intent and fills the
 * pager. Its page-change callback keeps selectedPosition and currentPageId in step with the
 * visible page. Share and download then act on that page's image name, and each page, ad and
 * screen action is sent to analytics together with the stored userPref value.
 */
package com.lanlatec.mobile.activity

import app.adapters.ImageListAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.lanlatec.R
import app.config.AppConfig
import app.binding.EPaperExpandBinding
import com.google.gson.Gson
import app.model.EpaperFullScreenItem
import app.model.EpaperImagesItem
import com.google.gson.reflect.TypeToken
import app.ui2.HomeActivity2
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.PrefUtils
import java.util.Locale

class EPaperExpandActivity : HomeActivity2(), View.OnClickListener {

    private lateinit var binding: EPaperExpandBinding
    /**
     * Shared by share and download, so one tap on either blocks both for 1000 ms.
     */
    private var lastClickTime: Long = 0L
    private var cityName: String? = null
    private var date: String? = null
    private var pages: ArrayList<EpaperImagesItem>? = null
    /**
     * Image name of the visible page, handed to the share and download helpers.
     */
    private var currentPageId: String? = null
    private var selectedPosition = 0
    /**
     * Starts equal to selectedPosition and only decides whether the first page selection is logged
     * as a swipe; it is set to -1 once that selection has been skipped.
     */
    private var initialPosition = 0
    private var userPref = ""

    private var adClickUrl = ""
    private var customAdDataItem: EpaperFullScreenItem? = null

    /**
     * Page numbers are sent 1-based, so pageIndex 0 is logged as "1".
     */
    private fun logPageEvent(eventName: String, pageIndex: Int) {
        val bundle = Bundle().apply {
            cityName?.let {
                putString(
                    AppConstants.AnalyticsKeys.cityKey(),
                    it.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                )
            }
            putString(AppConstants.AnalyticsKeys.pageNumberKey(), (pageIndex + 1).toString())
            putString(
                AppConstants.AnalyticsKeys.dateKey(),
                if (date.isNullOrEmpty()) AppConstants.AnalyticsKeys.defaultDate()
                else PrefUtils.formatDate(date, "yyyy-MM-dd", "dd-MM-yyyy")
            )
            putString(
                AppConstants.AnalyticsKeys.itemTypeKey(),
                AppConstants.AnalyticsKeys.epaperValue()
            )
            putString(
                AppConstants.AnalyticsKeys.epaperTypeKey(),
                AppConstants.AnalyticsKeys.epaperTypeValue()
            )
        }
        AppUtils.logAnalyticsEvent(firebaseAnalytics, bundle, eventName, "", userPref)
    }

    private fun logAdEvent(adItem: EpaperFullScreenItem, eventName: String) {
        val bundle = Bundle().apply {
            putString(
                AppConstants.AnalyticsKeys.itemTypeKey(),
                AppConstants.AnalyticsKeys.epaperValue()
            )
            adItem.title?.let {
                // Titles longer than 100 characters are cut to their first 100 before they are
                // normalised.
                val safeTitle = if (it.length > 100) it.substring(0, 100) else it
                putString(
                    AppConstants.AnalyticsKeys.itemNameKey(),
                    safeTitle.lowercase()
                        .replace(" ", "_")
                        .replace("-", "_")
                        .lowercase(Locale.getDefault())
                )
            }
        }
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            bundle,
            eventName,
            "",
            userPref
        )
    }

    /**
     * Must run after the binding is inflated, because it writes to the pager and the header views.
     */
    private fun initPages() {
        userPref = PrefUtils.getPrefString(
            this,
            AppConstants.prefKey(),
            AppConstants.prefFileName()
        )

        intent.extras?.let {
            cityName = it.getString(AppConstants.ExtraKeys.cityKey())
            date = it.getString(AppConstants.ExtraKeys.dateKey())
            selectedPosition = it.getInt(AppConstants.ExtraKeys.selectedPositionKey())
            // Reads the same extra as selectedPosition, so both start at the requested page.
            initialPosition  = it.getInt(AppConstants.ExtraKeys.selectedPositionKey())
            val pagesString = it.getString(AppConstants.ExtraKeys.pagesKey())
            // The TypeToken subclass gives Gson the full ArrayList<EpaperImagesItem> type, which a
            // plain class literal would lose to erasure.
            pages = Gson().fromJson(pagesString, PageListTypeToken().type)
            bindCityDate()
            pages?.let { pgs ->
                if (pgs.size > 0) {
                    // Uses the first page's name as a fallback, which is kept if the selected page
                    // has no image name.
                    currentPageId = pgs[0].imageName
                    binding.viewPager.adapter = ImageListAdapter(this, pgs)
                    binding.viewPager.setCurrentItem(selectedPosition)
                    // selectedPosition is used here as an index into the list without a range
                    // check.
                    val imgName = pgs[selectedPosition].imageName
                    if (imgName != null) currentPageId = imgName
                    updateSwipeUpVisibility(selectedPosition)
                }
            }
        }

        // The ad is set up whether or not any pages were received.
        setupAdBanner()

        binding.viewPager.isUserInputEnabled = true
        binding.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.viewPager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageScrolled(
                        position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // When the pager opened on the first page, its initial selection is not logged as a swipe
                    if (initialPosition != 0) {
                        logPageEvent(
                            AppConstants.AnalyticsKeys.pageSwipeEvent(),
                            position
                        )
                    }
                    else{
                        initialPosition = -1
                    }
                    pages?.let {
                        // A page with a null image name leaves currentPageId on the previous
                        // page's name, while selectedPosition still moves.
                        it[position].imageName?.let { name -> currentPageId = name }
                        selectedPosition = position
                    }
                    updateSwipeUpVisibility(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })

        binding.imgShare.setOnClickListener(this)
        binding.imgDownload.setOnClickListener(this)
        binding.imgBack.setOnClickListener(this)
        binding.imgAdView.setOnClickListener(this)
    }

    /**
     * When the home ad config or its full-screen list is null, neither ad view is changed. A
     * non-empty list shows the first item as a tappable image ad, and an empty list loads a banner
     * ad unit instead.
     */
    private fun setupAdBanner() {
        AppConstants.getAdHome()?.let { homeAds ->
            val epaperFullScreenList = homeAds.epaperFullScreen
            val adUnitId: String
            if(epaperFullScreenList!=null) {
                if(epaperFullScreenList.size>0) {
                    binding.relAdView.visibility = View.GONE
                    Glide.with(this)
                        .load("${AppConfig.staticBaseUrl}" + "${epaperFullScreenList[0].image}")
                        .into(binding.imgAdView)
                    // Stores the link and item so that onClick can open the link and log the click
                    // against the same ad.
                    epaperFullScreenList[0].adLink?.let { adClickUrl = it }
                    customAdDataItem = epaperFullScreenList[0]
                    // An impression is logged each time this method runs with a custom ad, which
                    // is once per initPages call.
                    logAdEvent(epaperFullScreenList[0], AppConstants.AnalyticsKeys.adImpressionEvent())
                    binding.imgAdView.visibility = View.VISIBLE
                }
                else {
                    binding.relAdView.visibility = View.VISIBLE
                    binding.imgAdView.visibility = View.GONE
                    adUnitId=getResources().getString(R.string.banner_epaper_fullscreen_adUnitId)
                    AppUtils.addBannerAd(this@EPaperExpandActivity, binding.relAdView,adUnitId)
                }
            }

        }
    }


    class PageListTypeToken : TypeToken<ArrayList<EpaperImagesItem>>()

    /**
     * With 5 pages, position 4 hides the swipe-up hint and positions 0 to 3 show it.
     */
    private fun updateSwipeUpVisibility(position: Int) {
        pages?.let {
            val isLast = position == it.size - 1
            binding.swipeUpLayout.visibility = if (isLast) View.GONE else View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindCityDate() {
        binding.cityDateLayout.visibility = View.VISIBLE
        binding.cropLayout.visibility = View.GONE
        binding.imgCalendar.visibility = View.GONE
        binding.imgShare.visibility = View.VISIBLE
        binding.imgDownload.visibility = View.VISIBLE
        binding.imgCalendar.visibility = View.GONE

        // City and date are only written when both are non-null; otherwise the text views keep
        // their layout defaults.
        listOf(cityName, date).takeIf { it.all { s -> s != null } }?.let {
            binding.cityText.text = cityName
            binding.dateText.text = PrefUtils.formatDate(date, "yyyy-MM-dd", "dd-MM-yyyy")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("GArvi_EXPAND_activity_result", selectedPosition.toString())
        // When returning from the share flow, the pager is moved back to the page that was being
        // shared.
        if(requestCode == AppUtils.getShareRequestCode())
        {
            binding.viewPager.setCurrentItem(selectedPosition)
        }
    }
    override fun onBackPressed() {
        // Records in preferences that the user left from the e-paper screen, before the activity
        // finishes.
        PrefUtils.setPrefString(
            this,
            AppConstants.AnalyticsKeys.backPressedKey(),
            AppConstants.AnalyticsKeys.epaperValue(),
            AppConstants.prefFileName()
        )
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imgAdView -> {
                try {
                    customAdDataItem?.let {
                        logAdEvent(it, AppConstants.AnalyticsKeys.adClickEvent())
                    }
                    // If no app can open the link, or parsing fails, the exception is caught and
                    // only its stack trace is printed.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adClickUrl)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            R.id.imgShare -> {
                // Taps within 1000 ms of the last share or download tap are ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
                lastClickTime = SystemClock.elapsedRealtime()
                logPageEvent(
                    AppConstants.AnalyticsKeys.shareEvent(),
                    selectedPosition
                )
                // Shares the image named by currentPageId and passes the progress view for the
                // helper to use while it works.
                AppUtils.onShareClick(this, currentPageId, binding.mainLoadingProgress)
            }

            R.id.imgDownload -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return
                lastClickTime = SystemClock.elapsedRealtime()
                logPageEvent(
                    AppConstants.AnalyticsKeys.downloadEvent(),
                    selectedPosition
                )
                // Goes through the storage-permission helper, which receives the page's image name
                // and the progress view.
                AppUtils.requestStoragePermissionAndSave(
                    this,
                    currentPageId, binding.mainLoadingProgress
                )
            }


            R.id.imgBack -> onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EPaperExpandBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initPages()
    }

    /**
     * This runs after onCreate, so the saved position replaces the one read from the intent. It
     * feeds later share and download events and the reset done in onActivityResult.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        selectedPosition = savedInstanceState.getInt("selectedEPaperPosition")
        Log.e("Garvi_EPaper_details_restore", selectedPosition.toString())
    }

    override fun onResume() {
        super.onResume()
        // Logs a screen event on every resume, including returns from the share and ad screens.
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            null,
            AppConstants.AnalyticsKeys.screenEvent(),
            AppConstants.AnalyticsKeys.epaperValue(),
            userPref
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onRestoreInstanceState reads back.
        outState.putInt("selectedEPaperPosition", selectedPosition)
    }
}
