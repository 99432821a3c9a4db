/*
 * Fetches e-paper data with a multipart form POST and, when the reply is a JSON object with data,
 * builds a three-tab ViewPager2 of editions. onCreate inflates the binding and calls initViews,
 * which registers this activity as dateListener, reads a stored preference value, wires the two
 * toolbar buttons and requests with an empty date. A date change from the list fragment calls
 * callEPaperHomeApi again, and each such usable response runs setupPager, replacing the adapter.
 * currentEdition is shared by the page-selection analytics and the back-press handler, which saves
 * it to preferences.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ads.AppUtils
import app.ads.Constants
import app.ads.MessageHelper
import app.ads.PrefUtils
import app.adapters.EpaperPagerAdapter
import app.binding.EPaperBinding
import app.callback.ApiCallback
import app.config.AppConfig
import app.epaper.EPaperListFragment
import app.model.EPaperData
import app.model.EPaperResponse
import app.model.EpaperListItem
import app.api.AdClickTracker
import app.ui2.HomeActivity2
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.lanlatec.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import retrofit2.Response

class EPaperActivity : HomeActivity2(), View.OnClickListener,
    EPaperListFragment.DateChangeListener {

    private lateinit var binding: EPaperBinding
    /**
     * The mediator reads these titles by tab position, so a position of 3 or more would index past
     * the array.
     */
    private val tabTitles = arrayOf("Main Editions", "District Editions",Constants.magazinesTitle())
    private var prefValue: String = ""
    /**
     * Empty until a page is first selected, and stays empty if the user leaves before that. It
     * suppresses repeat analytics events and is saved on back press.
     */
    private var currentEdition: String = ""
    var loaded = false
    var adItem: EpaperListItem? = null
    /**
     * Only this class can assign it; initViews sets it to this activity.
     */
    var dateListener: EPaperListFragment.DateChangeListener? = null
        private set

    /**
     * Only the menu and search buttons are handled; any other id, or a null view, does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivListingMenu -> navigateToCategories()
            R.id.ivSearch -> openSearch()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EPaperBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    /**
     * Clears the click tracker, then tries to finish the listing screen held in a static field.
     * Any exception from that call is caught and printed, so navigation still continues.
     */
    private fun navigateToCategories() {
        AdClickTracker.clear()
        try {
            ListingActivity.listingActivity.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!AppUtils.isActivityRunning(
                "com.lanlatec.mobile.activity.CategoriesActivity",
                this@EPaperActivity
            )
        ) {
            // CategoriesActivity is started only if it is not already running, but this activity
            // finishes in both cases.
            startActivity(Intent(this@EPaperActivity, CategoriesActivity::class.java))
        }
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    private fun openSearch() {
        val intent = Intent(this, Search_Activity::class.java)
        // Search opens with an empty query under the shared query key.
        intent.putExtra(Constants.searchQueryKey(), "")
        startActivity(intent)
    }

    private fun initViews() {
        // Set before the first request, so the listener is in place before any pager is built.
        dateListener=this
        prefValue = PrefUtils.getPrefString(this, Constants.prefValueKey(), Constants.PREF_FILE_NAME)
        binding.ivListingMenu.setOnClickListener(this)
        binding.ivSearch.setOnClickListener(this)
        callEPaperHomeApi("")
    }

    private fun setupPager(ePaperData: EPaperData) {
        // A new adapter is made on every call, with this activity passed in as well.
        val pagerAdapter = EpaperPagerAdapter(supportFragmentManager, lifecycle, ePaperData, this)
        binding.viewPager.adapter = pagerAdapter
        // Keeps the tab that was selected before the adapter was replaced, so a date change does
        // not jump back to another tab.
        binding.viewPager.currentItem = binding.tabLayout.selectedTabPosition
        TabLayoutMediator(
            binding.tabLayout, binding.viewPager
        ) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()

        // setupPager runs once per usable response, so more than one of these callbacks can be
        // registered. The currentEdition check makes the later ones return early for the same
        // page.
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Position 0 maps to main, 1 to district, and 2 or any higher value to magazines.
                val editionType = when (position) {
                    0 -> Constants.AnalyticsKeys.mainEditionsKey()
                    1 -> Constants.AnalyticsKeys.districtEditionsKey()
                    else -> Constants.AnalyticsKeys.magazinesKey()
                }
                // Selecting the same edition twice in a row logs only one event; for example,
                // going 1 then 1 again sends nothing the second time.
                if (currentEdition == editionType) return
                currentEdition = editionType
                AppUtils.logAnalyticsEvent(
                    firebaseAnalytics,
                    null,
                    Constants.AnalyticsKeys.eventName(),
                    currentEdition,
                    prefValue
                )

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The first child of the TabLayout is treated as the tab strip. A 2x1 divider with 10 px
        // padding is drawn between tabs only if it is a LinearLayout.
        val tabs: View = binding.tabLayout.getChildAt(0)
        if (tabs is LinearLayout) {
            tabs.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val drawable = GradientDrawable()
            drawable.setColor(resources.getColor(R.color.black10))
            drawable.setSize(2, 1)
            tabs.dividerPadding = 10
            tabs.dividerDrawable = drawable
        }
    }

    /**
     * Returns a callback that only shows or hides progress and, on a usable reply, builds the
     * pager. It is registered with AdClickTracker before being returned.
     */
    private fun createEPaperCallback(showProgress: Boolean): ApiCallback<Response<ResponseBody>> {
        val callback = object : ApiCallback<Response<ResponseBody>>() {
            override fun onComplete() {
                runOnUiThread {
                    binding.loadingProgress.visibility = View.GONE
                }
            }

            // Without a network it shows the no-internet message but does not stop the request.
            override fun onStart() {
                super.onStart()
                if (AppUtils.isNetworkAvailable(this@EPaperActivity)) {
                    runOnUiThread {
                        binding.loadingProgress.visibility = View.VISIBLE
                    }
                } else {
                    runOnUiThread {
                        MessageHelper.MessageDisplayer.show(
                            this@EPaperActivity,
                            getString(R.string.no_internet)
                        )
                    }
                }
            }

            // Errors only hide the progress indicator; no message is shown.
            override fun onError(e: Throwable) {
                runOnUiThread {
                    binding.loadingProgress.visibility = View.GONE
                }
            }

            override fun onResponse(t: Response<ResponseBody>) {
                Log.e(Constants.logTag(), Constants.logMessage())
                try {
                    if (t.code() == Constants.StatusCodes.success()) {
                        runOnUiThread {
                            binding.loadingProgress.visibility = View.GONE
                        }
                        // The body is read once into a string. The same text is then used both by
                        // the tokener, to find the top-level type, and by Gson, to map it to
                        // EPaperResponse. A null body throws here and is caught below.
                        val inString = t.body()!!.bytes().toString(charset = Charsets.UTF_8)
                        val json: Any? = JSONTokener(inString).nextValue()
                        if (json != null) {
                            val gson = Gson()
                            val ePaper = gson.fromJson(inString, EPaperResponse::class.java)
                            val ePaperData = ePaper.data

                            // A top-level array does nothing. Only a JSONObject whose data is
                            // non-null leads to setupPager on the UI thread.
                            if (json is JSONArray) {
                            } else if (json is JSONObject) {
                                if (ePaperData != null) {
                                    runOnUiThread {
                                        setupPager(ePaperData)
                                    }
                                }
                            }
                        } else {
                            runOnUiThread {
                                binding.loadingProgress.visibility = View.GONE
                                MessageHelper.MessageDisplayer.show(
                                    this@EPaperActivity,
                                    "" + t.message()
                                )
                            }
                        }
                    } else {
                        // A non-success status only hides the progress indicator.
                        runOnUiThread {
                            binding.loadingProgress.visibility = View.GONE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        AdClickTracker.register(callback)
        return callback
    }

    fun callEPaperHomeApi(selectedDate: String) {
        // Builds a form with a single date field; an empty string is sent on first load.
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(Constants.FormKeys.dateFieldName(), selectedDate)
            .build()
        // Launched on the IO dispatcher, with Rx also subscribing on io and observing on the main
        // thread. If apiService is null, nothing is sent and no callback runs.
        lifecycleScope.launch(Dispatchers.IO) {
            apiService?.fetchEPaper(
                AppConfig.apiBaseUrl + Constants.EndpointKeys.epaperHomePath(), requestBody
            )
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(createEPaperCallback(true))
        }
    }

    /**
     * Called by the list fragment. It refetches for the chosen date, which rebuilds the pager.
     */
    override fun onDateChanged(selectedDate: String) {
        callEPaperHomeApi(selectedDate)
    }

    override fun onBackPressed() {
        // The last edition viewed is stored before the default back handling runs.
        PrefUtils.setPrefString(
            this@EPaperActivity,
            Constants.AnalyticsKeys.backPressKey(),
            currentEdition,
            Constants.PREF_FILE_NAME
        )
        super.onBackPressed()
    }

}
