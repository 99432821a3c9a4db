/*
 * Shows one e-paper edition for an id and date as a horizontally paged viewer plus a horizontal
 * thumbnail strip, with a date picker for other editions, a banner ad, and actions to expand,
 * crop, download and share the current page. onCreate inflates the binding, then initViews reads
 * preferences and intent extras, shows the ad, registers the page callback and requests the
 * intent's date. The request posts a multipart form, and its callback parses the JSON with Gson,
 * stores the pages and date, then builds the pager adapter and the strip adapter. The fields
 * pages, selectedPosition, imageName and date are shared by the pager callback, the toolbar
 * handlers and the analytics events. selectedPosition is saved across recreation and the pager is
 * returned to it after the crop or share screens come back.
 */
package com.lanlatec.mobile.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.DatePicker
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapters.ImageAdapter
import app.adapters.ThumbnailAdapter
import app.ads.AppConstants
import app.ads.AppConstants.AnalyticsKeys
import app.ads.AppConstants.ResponseCode
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils
import app.binding.EPaperDetailsBinding
import app.config.AppConfig
import app.model.EPaperDetailsResponse
import app.model.EpaperDetailItem
import app.model.EpaperImagesItem
import app.ui2.HomeActivity2
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lanlatec.R
import app.api.AdClickTracker
import app.callback.ApiCallback
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Locale

class EPaperDetailsActivity : HomeActivity2(), View.OnClickListener
{
    private lateinit var binding: EPaperDetailsBinding

    // Null until a response brings a non-empty image list, then replaced by each later successful
    // load; indexed by pager position and by selectedPosition.
    private var pages: List<EpaperImagesItem>? = null
    private var imageAdapter: ImageAdapter? = null

    private var cityName: String? = null
    // Expected in yyyy-MM-dd form, since every display and analytics path reformats it from that
    // pattern; after the first load it only changes when a picked date returns pages.
    private var date: String? = null
    private var epaperId: String? = null
    // Image name of the page last selected in the pager, handed to crop, download and share; null
    // until a selected page supplies a name.
    private var imageName: String? = null
    // Shared by download and share, so a tap on either within 1000 ms of a tap on the other is
    // also dropped.
    private var lastClickTime: Long = 0
    private lateinit var calendar: Calendar
    // year, month and day hold the picker's starting date as captured in initViews (month
    // 0-based); picking a date does not change them, so the picker reopens at that day.
    private var year = 0
    private var month = 0
    private var day = 0
    // Read once in initViews and passed to every analytics call in this screen.
    private var userPref: String = ""
    // Link of the first custom ad, or empty when there is none or it has no link; opened when the
    // custom ad image is tapped.
    private var adLink: String = ""
    private var customAdDataItem: EpaperDetailItem? = null

    // Stays NO_POSITION (-1) until the pager reports a selected page, or until a saved value is
    // restored.
    private var selectedPosition = RecyclerView.NO_POSITION // Track current page

    // Request code for the crop screen, checked in onActivityResult.
    private val cropRequestCode = 2

    // Handle date selection
    private val dateSetListener =
        DatePickerDialog.OnDateSetListener { view: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int ->
            val selectedDate = String.format(Locale.US, "%d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay)
            callEPaperDetailApi(selectedDate)
        }

    // Ad events carry the screen name and, only when the ad has a title, a category built from it:
    // first 100 characters, lowercased, spaces and hyphens turned into underscores, so "Big
    // Sale-Now" becomes "big_sale_now".
    private fun logAdEvent(adDataItem: EpaperDetailItem, eventType: String) {
        val params = Bundle().apply {
            // Basic screen info
            putString(AnalyticsKeys.keyScreenName, AnalyticsKeys.valueScreenName)

            // Ad category
            adDataItem.title?.let { title ->
                val safeCategory = title
                    .take(100)
                    .lowercase()
                    .replace(" ", "_")
                    .replace("-", "_")
                    .lowercase(Locale.getDefault())
                putString(AnalyticsKeys.keyCategory, safeCategory)
            }
        }

        // Log event
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            params,
            eventType,
            "",
            userPref
        )
    }

    // Page events log a 1-based page number, so position 0 logs "1" and NO_POSITION logs "0". The
    // city is sanitized like the ad category but not truncated. The date goes out as dd-MM-yyyy or
    // the fallback value. The user value is read fresh under prefKeyUser, which is a separate key
    // from the userPref field.
    private fun logPageEvent(position: Int, eventName: String) {
        val params = Bundle().apply {
            // City
            cityName?.let {
                val safeCity = it
                    .replace(" ", "_")
                    .replace("-", "_")
                    .lowercase(Locale.getDefault())
                putString(AnalyticsKeys.keyCity, safeCity)
            }

            // Page number (1-based)
            putString(AnalyticsKeys.keyPageNumber, (position + 1).toString())

            // Date
            val dateValue = if (!date.isNullOrEmpty()) {
                PrefUtils.reformatDate(
                    date,
                    "yyyy-MM-dd",
                    "dd-MM-yyyy"
                )
            } else {
                AnalyticsKeys.fallbackValue
            }
            putString(AnalyticsKeys.keyDate, dateValue)

            // Screen name
            putString(
                AnalyticsKeys.keyScreenName,
                AnalyticsKeys.valueScreenName
            )

            // User pref
            var userValue = PrefUtils.getPrefString(
                this@EPaperDetailsActivity,
                AnalyticsKeys.prefKeyUser,
                AppConstants.prefFileName
            )

            // An unset preference comes back empty here, and the fallback keeps the parameter from
            // being blank.
            if (userValue.isEmpty()) {
                userValue = AnalyticsKeys.fallbackValue
            }

            putString(AnalyticsKeys.keyUserPref, userValue)
        }

        // Log event
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            params,
            eventName,
            "",
            userPref
        )
    }

    // ============================
    // INITIALIZATION
    // ============================

    private fun initViews() {
        // Read before loadAdBanner, which logs an ad view that passes this value along.
        userPref = PrefUtils.getPrefString(
            this@EPaperDetailsActivity,
            AppConstants.prefKey,
            AppConstants.prefFileName
        )

        // Snapshot of the moment the screen was created; it is later the picker's max date and the
        // base for its min date.
        calendar = Calendar.getInstance()
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]
        day = calendar[Calendar.DAY_OF_MONTH]

        loadAdBanner()

        // Retrieve intent data
        val bundle = intent.extras
        // Without extras there is no id or date, so no request is made and the city and date row
        // is left as laid out.
        if (bundle != null)
        {
            cityName = bundle.getString(AppConstants.IntentKeys.extraCityName)
            date = bundle.getString(AppConstants.IntentKeys.extraDate)
            epaperId = bundle.getString(AppConstants.IntentKeys.extraEpaperId)

            // Show selected data
            updateCityDate()
        }

        // Setup ViewPager2
        binding.viewPager.isUserInputEnabled = true
        binding.viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback()
        {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(
                    position,
                    positionOffset,
                    positionOffsetPixels
                )
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Any change of page logs a swipe, including one caused by a thumbnail tap setting
                // currentItem.
                if (selectedPosition != position) {
                    // Log swipe event
                    logPageEvent(position, AnalyticsKeys.eventPageSwipe)
                }

                // Ignored until pages are loaded; a page with no imageName keeps the previous
                // name.
                pages?.let { pageList ->
                    pageList[position].imageName?.let {
                        imageName = it
                    }

                    selectedPosition = position
                    // Highlights the matching thumbnail and scrolls the strip to it so the strip
                    // follows the pager.
                    imageAdapter?.setSelectedPosition(position)
                    binding.recyclerView.smoothScrollToPosition(position)

                    Log.e("PROGREESSS", position.toString())

                    // Percentage read so far: position 2 of 8 pages gives 3 / 8 * 100 = 37.5,
                    // truncated to 37; the last page gives 100.
                    val progress = ((position + 1).toFloat() / pageList.size * 100).toInt()
                    binding.progressBar.progress = progress
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

        })

        // Button listeners
        binding.imgExpand.setOnClickListener(this)
        binding.imgCrop.setOnClickListener(this)
        binding.imgDownload.setOnClickListener(this)
        binding.imgShare.setOnClickListener(this)
        binding.imgCalendar.setOnClickListener(this)
        binding.imgBack.setOnClickListener(this)
        binding.imgAdView.setOnClickListener(this)

        // Load the e-paper for the given date
        date?.let {
            // Loads the intent's date; later loads come from the date picker.
            callEPaperDetailApi(it)
        }
    }

    private fun loadAdBanner()
    {
        // With no ad config nothing here runs, and a null epaperDetail list also exits early,
        // leaving both ad views as laid out.
        AppConstants.adHome?.let { adsConfig ->

            val bannerAds = adsConfig.epaperDetail ?: return@let
            if (bannerAds.isNotEmpty())
            {
                binding.relAdView.visibility = View.GONE

                // Only the first configured item is used; it is kept for the click event, its
                // image is loaded from the static base URL, and a view event is logged at once.
                customAdDataItem = bannerAds[0]
                Glide.with(this)
                    .load(AppConfig.staticBaseUrl + bannerAds[0].image)
                    .into(binding.imgAdView)

                adLink = bannerAds[0].adLink ?: ""

                logAdEvent(bannerAds[0], AnalyticsKeys.eventAdView)

                binding.imgAdView.visibility = View.VISIBLE
            }
            else
            {
                // With an empty list the custom image is hidden and AppUtils places a network
                // banner in relAdView using the screen's ad unit id resource.
                binding.relAdView.visibility = View.VISIBLE
                binding.imgAdView.visibility = View.GONE

                AppUtils.addBannerAd(
                    this,
                    binding.relAdView,
                    resources.getString(R.string.banner_epaper_detail_adUnitId)
                )
            }
        }
    }

    private fun setupImageAdapter()
    {
        // Builds a new strip adapter on each successful load, so the highlight starts over. A tap
        // moves the pager, which in turn fires onPageSelected, and sets the progress bar with the
        // same formula.
        pages?.let { pageList ->
            runOnUiThread {
                imageAdapter = ImageAdapter(
                    this@EPaperDetailsActivity,
                    pageList,
                    object : ImageAdapter.OnImageClickListener {
                        override fun onItemClick(position: Int) {
                            Log.e("PROGREESSS_1", position.toString())
                            binding.viewPager.currentItem = position
                            val progress = ((position + 1).toFloat() / pageList.size * 100).toInt()
                            binding.progressBar.progress = progress
                        }
                    }
                )
                binding.recyclerView.layoutManager =
                    LinearLayoutManager(this@EPaperDetailsActivity, RecyclerView.HORIZONTAL, false)
                binding.recyclerView.adapter = imageAdapter
            }
        }
    }

    private fun setupPagerAdapter()
    {
        pages?.let { pageList ->
            runOnUiThread {
                // The pager is given a new adapter over the same page list each time a load
                // succeeds.
                binding.viewPager.adapter = ThumbnailAdapter(this@EPaperDetailsActivity, pageList)
            }
        }
    }

    // ============================
    // API CALL
    // ============================

    fun callEPaperDetailApi(selectedDate: String) {
        // With no epaperId nothing happens: no spinner, no message. The coroutine only builds the
        // request; Rx runs the call on the io scheduler and delivers the callback on the main
        // thread.
        epaperId?.let {
            lifecycleScope.launch(Dispatchers.IO) {

                // The server reads the edition id and the yyyy-MM-dd date as two multipart form
                // fields.
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(AppConstants.FormKeys.formId, it)
                    .addFormDataPart(AppConstants.FormKeys.formDate, selectedDate)
                    .build()

                // A null apiService means no request and no callback at all.
                apiService?.postForm(AppConfig.apiBaseUrl + AppConstants.EndpointKeys.epaperDetails, requestBody)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(createDetailsCallback(true, selectedDate))
            }
        }
    }

    private fun createDetailsCallback(
        showProgressBar: Boolean,
        selectedDate: String
    ): ApiCallback<Response<ResponseBody>>
    {
        val callback = object : ApiCallback<Response<ResponseBody>>() {

            override fun onSuccess(result: Response<ResponseBody>)
            {
                Log.e(AppConstants.logTag, AppConstants.logMessage)

                try {

                    // Non-success status codes only hide the spinner, with no message.
                    if (result.code() == ResponseCode.success) {
                        runOnUiThread { binding.mainLoadingProgress.visibility = View.GONE }

                        // A null body throws here and lands in the catch below, which only prints
                        // the trace.
                        val responseBody = result.body()!!
                        val responseBytes = responseBody.bytes()
                        // The bytes are decoded with the platform default charset, which is UTF-8
                        // on Android.
                        val jsonText = String(responseBytes)

                        val jsonValue = JSONTokener(jsonText).nextValue()

                        if (jsonValue == null) {
                            runOnUiThread {
                                binding.mainLoadingProgress.visibility = View.GONE
                                MessageHelper.showShortToast(this@EPaperDetailsActivity, "" + result.message())
                            }
                            return
                        }

                        val ePaperSuccessResponse =
                            Gson().fromJson(
                                jsonText,
                                EPaperDetailsResponse::class.java
                            )

                        // Only a top-level JSON object leads to any update; arrays and other
                        // values leave the screen as it was.
                        when (jsonValue) {
                            is JSONArray -> {
                            }

                            is JSONObject -> {
                                if (ePaperSuccessResponse != null) {
                                    val imagesData = ePaperSuccessResponse.data?.epaperImages

                                    // A date with no images shows a toast and keeps the previous
                                    // edition, date and pages, so a failed pick changes nothing on
                                    // screen.
                                    if (!imagesData.isNullOrEmpty()) {
                                        date = selectedDate
                                        // This runs before pages is replaced, so imageName is
                                        // taken from the previous list at the current
                                        // selectedPosition.
                                        updateCityDate()
                                        pages = imagesData

                                        // Pages are assigned first because both adapter builders
                                        // read the pages field.
                                        setupPagerAdapter()
                                        setupImageAdapter()
                                    } else {
                                        runOnUiThread {
                                            MessageHelper.showShortToast(
                                                this@EPaperDetailsActivity,
                                                getString(R.string.no_epaper_available)
                                            )
                                        }
                                    }
                                }
                            }

                            else -> {
                            }
                        }

                    } else {
                        runOnUiThread { binding.mainLoadingProgress.visibility = View.GONE }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Network errors only hide the spinner; no message is shown.
            override fun onError(e: Throwable) {
                runOnUiThread { binding.mainLoadingProgress.visibility = View.GONE }
            }

            override fun onStart() {
                super.onStart()

                // The spinner is shown only when a connection is reported; otherwise a no-internet
                // toast is shown, and the request still goes ahead.
                if (AppUtils.isNetworkAvailable(this@EPaperDetailsActivity)) {
                    runOnUiThread {
                        binding.mainLoadingProgress.visibility = View.VISIBLE
                    }
                } else {
                    runOnUiThread {
                        MessageHelper.showShortToast(
                            this@EPaperDetailsActivity,
                            getString(R.string.no_internet)
                        )
                    }
                }
            }

            override fun onFinish() {
                runOnUiThread { binding.mainLoadingProgress.visibility = View.GONE }
            }
        }

        AdClickTracker.track(callback)
        return callback
    }

    // DATE PICKER
    fun showDatePicker() {
        val datePickerDialog = DatePickerDialog(
            this,
            R.style.DialogTheme,
            dateSetListener,
            year, month, day
        )

        val minCal = Calendar.getInstance()
        // Calendar is lenient, so a negative day rolls into the previous month: from day 3, 3 - 6
        // = -3 lands six days back, e.g. on the 27th after a 30-day month. Together with maxDate
        // this allows a seven-day window.
        minCal.set(Calendar.DAY_OF_MONTH, calendar[Calendar.DAY_OF_MONTH] - 6) // min date (six days back)

        datePickerDialog.datePicker.minDate = minCal.timeInMillis
        // The latest selectable date is the moment initViews ran, not the moment the dialog opens.
        datePickerDialog.datePicker.maxDate = calendar.timeInMillis

        datePickerDialog.show()
    }

    fun updateCityDate() {
        // Refreshes imageName from the selected page of the current list before the toolbar is
        // shown; skipped until a page has been selected.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            pages?.let {
                imageName = it[selectedPosition].imageName!!
            }
        }

        binding.cityDateLayout.visibility = View.VISIBLE
        binding.imgCalendar.visibility = View.VISIBLE
        binding.imgShare.visibility = View.VISIBLE
        binding.imgDownload.visibility = View.VISIBLE

        binding.cityText.text = cityName
        // An empty date leaves the previous date text in place; the display form is dd-MM-yyyy.
        if (!date.isNullOrEmpty()) {
            val simpleDate =
                PrefUtils.reformatDate(date, "yyyy-MM-dd", "dd-MM-yyyy")
            binding.dateText.text = simpleDate
        }
    }

    override fun onClick(v: View)
    {
        when (v.id)
        {
            R.id.imgExpand -> {
                val intent = Intent(this, EPaperExpandActivity::class.java)
                // The page list travels as a Gson JSON string; before any load it is serialized
                // from null.
                intent.putExtra(AppConstants.IntentKeys.extraPageList, Gson().toJson(pages))
                intent.putExtra(AppConstants.IntentKeys.extraDate, date)
                intent.putExtra(AppConstants.IntentKeys.extraCityName, cityName)

                // The position extra is sent only once a page has been selected, so the receiver
                // can tell it is absent.
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    intent.putExtra(AppConstants.IntentKeys.extraSelectedPosition, selectedPosition)
                }

                startActivity(intent)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }

            R.id.imgCrop -> {
                val intent = Intent(this, EPaperInitCropActivity::class.java)
                intent.putExtra(AppConstants.IntentKeys.extraCityName, cityName)
                intent.putExtra(AppConstants.IntentKeys.extraImageName, imageName)
                intent.putExtra(AppConstants.IntentKeys.extraDate, date)

                if (selectedPosition != RecyclerView.NO_POSITION) {
                    intent.putExtra(AppConstants.IntentKeys.extraSelectedPosition, selectedPosition)
                }

                // Started for a result so onActivityResult can move the pager back to the selected
                // page.
                startActivityForResult(intent, cropRequestCode)
                overridePendingTransition(R.anim.enter, R.anim.exit)
            }

            R.id.imgDownload -> {
                // Taps within 1000 ms of the last download or share are dropped.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    // Ignore duplicate click
                    return
                }

                lastClickTime = SystemClock.elapsedRealtime()

                // The event is logged even before any page is selected, in which case it reports
                // page "0".
                logPageEvent(selectedPosition, AnalyticsKeys.eventDownload)

                // Without a selected page name nothing is saved; the spinner is passed along for
                // AppUtils to use.
                imageName?.let {
                    Log.e("Garvi_Details_Download", it)

                    AppUtils.requestStoragePermissionAndSave(
                        this,
                        it,
                        binding.mainLoadingProgress
                    )
                }
            }

            R.id.imgShare -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return

                lastClickTime = SystemClock.elapsedRealtime()

                logPageEvent(selectedPosition, AnalyticsKeys.eventShare)

                AppUtils.onShareClick(this, imageName, binding.mainLoadingProgress)
            }

            R.id.imgCalendar -> showDatePicker()

            R.id.imgBack -> onBackPressed()


            // The image is only visible when a custom ad was loaded; any failure to log the click
            // or start a viewer for adLink is caught and printed.
            R.id.imgAdView -> {
                try {
                    customAdDataItem?.let {
                        logAdEvent(it, AnalyticsKeys.eventAdClick)
                    }

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(adLink))
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding must exist before initViews, which reads and configures its views.
        binding = EPaperDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initViews()
    }

    override fun onResume()
    {
        super.onResume()
        Log.e("Garvi_Epaper", "OnResumeCalled")

        // A screen-view event with no extra parameters is logged on every resume, including
        // returns from the expand, crop and share screens.
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            null,
            AnalyticsKeys.eventScreenView,
            AnalyticsKeys.valueScreenName,
            userPref
        )
    }

    // ============================
    // SAVE / RESTORE SELECTED PAGE
    // ============================
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the page index is saved; pages are fetched again after recreation.
        outState.putInt("selectedEPaperPosition", selectedPosition)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle)
    {
        super.onRestoreInstanceState(savedInstanceState)
        // Restored after onCreate has run initViews, so it is in place for later page-change
        // comparisons and for the return from crop or share.
        selectedPosition = savedInstanceState.getInt("selectedEPaperPosition")
        Log.e("Garvi_EPaper_details_restore", selectedPosition.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // After share or crop the pager is sent back to selectedPosition; the jump is posted 100
        // ms later on the pager's queue instead of being made at once.
        if (requestCode == AppUtils.getShareRequestCode() || requestCode == cropRequestCode) {
            Log.e(
                "GArvi_DETAIL_activity_result",
                "$selectedPosition,${binding.viewPager},$requestCode"
            )
            binding.viewPager.postDelayed({ binding.viewPager.setCurrentItem(selectedPosition, true) }, 100)
        }
    }
}
