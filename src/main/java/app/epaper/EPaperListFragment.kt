/*
 * Shows one tab of an e-paper listing as a two-column grid, with an ad or banner slot on top and a
 * date label the user can change within the last week. Setup begins with newInstance, which stores
 * the data and tab index as arguments. onAttach then caches the host EPaperActivity and its date
 * listener, and onCreateView inflates the binding before setupViews reads the arguments, loads the
 * ad, fixes today's date and calls showEditions. A date pick passes through dateSetListener and
 * updateDate, which store a yyyy-MM-dd string and pass it to the host's listener. A grid item
 * click logs analytics, saves the edition kind to preferences and opens the details screen.
 */
package app.epaper

import android.content.Context
import android.content.Intent
import android.app.DatePickerDialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.lanlatec.R
import com.lanlatec.mobile.activity.EPaperActivity
import com.lanlatec.mobile.activity.EPaperDetailsActivity
import app.adapters.EpaperPageAdapter
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.PrefUtils
import app.binding.EPaperSubBinding
import app.config.AppConfig
import app.model.EPaperData
import app.model.EpaperListItem
import app.ui2.BaseFragment
import java.util.Calendar
import java.util.Locale

class EPaperListFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Packs the data and tab index into the fragment's arguments, which Android keeps when it
         * recreates the fragment; setupViews reads them back under the same two keys, so
         * EPaperData must be Serializable.
         */
        fun newInstance(epaperData: EPaperData?, tabPosition: Int): EPaperListFragment {
            val fragment = EPaperListFragment()
            val bundle = Bundle().apply {
                putSerializable("epaperData", epaperData)
                putInt("tabPosition", tabPosition)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Receives each yyyy-MM-dd date the user picks; this fragment does not implement it and takes
     * the host activity's instance in onAttach.
     */
    interface DateChangeListener {
        fun onDateChanged(date: String)
    }

    private lateinit var binding: EPaperSubBinding
    /**
     * Host cached in onAttach; it holds the shared ad item and the once-only ad load flag, and it
     * starts the details screen.
     */
    private var activity: EPaperActivity? = null
    /**
     * Set only by a grid item click, to the sanitized name of the clicked edition.
     */
    private var editionName: String? = null
    private var epaperData: EPaperData? = null
    private var tabPosition = 0
    private var dateListener: DateChangeListener? = null


    /**
     * Today's date, captured once in setupViews; a pick does not update these fields, so the
     * picker always opens on the setup day, month and year.
     */
    private var year = 0
    private var month = 0
    private var day = 0

    private lateinit var calendar: Calendar
    /**
     * Click target for the ad image; it stays empty until an ad with a link is loaded.
     */
    private var adUrl: String = ""
    /**
     * Date shared with the analytics events, as yyyy-MM-dd; it stays empty until showEditions
     * finds a latest date or the user picks one.
     */
    private var formattedDate: String = ""
    private var prefValue: String = ""



    /**
     * DatePicker months run from 0 to 11, so one is added here; picking the third month arrives as
     * 2 and becomes 3.
     */
    private val dateSetListener =
        DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
            onDateSelected(selectedYear, selectedMonth + 1, selectedDay)
        }
    /**
     * Logs analytics event for ad interactions (load/click)
     */
    private fun logAdEvent(adItem: EpaperListItem, event: String) {
        // Builds the bundle with the main edition name for every tab, then adds the ad title if
        // there is one.
        AppUtils.logAnalyticsEvent(firebaseAnalytics,
            Bundle().apply {
                putString(AppConstants.AnalyticsKeys.keyEditionName, AppConstants.AnalyticsKeys.mainEditionName)
                adItem.title?.let { title ->
                    val cleanTitle = if (title.length > 100) {
                        title.substring(0, 100)
                    } else {
                        title
                    }.lowercase().replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())

                    putString( AppConstants.AnalyticsKeys.keyItemTitle, cleanTitle)
                }
            },
            event,
            "",
            prefValue
        )
    }

    private fun setupViews() {
        // Read the arguments set by newInstance
        arguments?.let {
            // Arguments are read here and not in onCreate, so these fields are only filled once
            // the view is being created.
            epaperData = it.getSerializable("epaperData") as EPaperData?
            tabPosition = it.getInt("tabPosition")
        }

        prefValue = PrefUtils.getPrefString(
            requireContext(),
            AppConstants.prefKey,
            AppConstants.prefFileName
        )

        // Runs after onAttach, so the activity field is already set when loadAdBanner checks and
        // sets the shared load flag.
        loadAdBanner()
        // calendar must be set before showDatePicker runs, because that method uses it for the
        // upper bound.
        calendar = Calendar.getInstance()
        year = calendar[Calendar.YEAR]
        month = calendar[Calendar.MONTH]
        day = calendar[Calendar.DAY_OF_MONTH]

        binding.calendarLayout.setOnClickListener(this)
        binding.imgAdView.setOnClickListener(this)

        showEditions(tabPosition, epaperData)
    }

    private fun loadAdBanner() {
        // Nothing happens when the shared ad item or its list is null, so both ad views keep their
        // layout visibility.
        val homeAdItem = AppConstants.homeAdItem
        homeAdItem?.epaperList?.let { epaperList ->
            when {
                // Case 1: Ad available (size > 0)
                epaperList.isNotEmpty() -> {
                    // With a custom ad, the banner container is hidden and only the first list
                    // entry is shown.
                    binding.relAdView.visibility = View.GONE

                    // Load image using Glide
                    val imageUrl = AppConfig.staticBaseUrl + epaperList[0].image
                    Glide.with(this).load(imageUrl).into(binding.imgAdView)
                    // Update click URL
                    adUrl = epaperList[0].adLink ?: adUrl

                    // Set page listener and log load event once
                    activity?.let { act ->
                        if (!act.loaded) {
                            act.adItem = epaperList[0]
                            logAdEvent(epaperList[0], AppConstants.AnalyticsKeys.eventAdLoad)
                            act.loaded = true
                        }
                    }
                    binding.imgAdView.visibility = View.VISIBLE
                }
                // Case 2: No ads available (size == 0)
                else -> {
                    // An empty list switches to a banner ad placed in relAdView.
                    binding.relAdView.visibility = View.VISIBLE
                    binding.imgAdView.visibility = View.GONE
                    AppUtils.addBannerAd(activity, binding.relAdView, resources.getString(R.string.banner_epaper_list_adUnitId))
                }
            }
        }
    }

    private fun updateDate(day: Int, month: Int, year: Int) {
        // Builds day-month-year without zero padding, so day 5 and month 3 give "5-3-" plus the
        // year; the patterns below convert it to yyyy-MM-dd.
        binding.dateText.text =  "$day" + "-" + month + "-" + year
        formattedDate =
            PrefUtils.setDateFormat(binding.dateText.text.toString(), "dd-MM-yyyy", "yyyy-MM-dd")
        // formattedDate holds yyyy-MM-dd, after a date pick as after showEditions.
        dateListener?.onDateChanged(formattedDate)
    }

    private fun onDateSelected(selectedYear: Int, selectedMonth: Int, selectedDay: Int) {
        updateDate(selectedDay, selectedMonth, selectedYear)
    }


    /**
     * binding is lateinit and is only assigned here, so setupViews and every other method that
     * uses views must run after this line.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EPaperSubBinding.inflate(inflater, container, false)
        setupViews()

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws when the host is not an EPaperActivity, so this fragment can only live
        // inside that activity.
        this.activity = context as EPaperActivity
        dateListener = this.activity?.dateListener
    }

    /**
     * Read by the item click handler when it logs an e-paper open, and it may be empty before any
     * date is known.
     */
    fun getFormattedDate(): String {
        return formattedDate
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // A view with this id opens the picker that is bounded in showDatePicker.
            R.id.llCalendar -> {
                showDatePicker()
            }
            R.id.imgAdView -> {
                // Any exception from logging or from starting the viewer for adUrl is caught and
                // printed, so a bad link leaves the screen as it was.
                try {
                    activity?.let { act ->
                        act.adItem?.let { adItem ->
                            logAdEvent(adItem, AppConstants.AnalyticsKeys.eventAdClick)
                        }
                    }
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(adUrl)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A null data argument changes nothing, including the adapter.
     */
    fun showEditions(tabPosition: Int, data: EPaperData?) {
        data?.let {
            val currentDate = it.latestDate

            // latestDate is taken as yyyy-MM-dd, stored as is, and shown as dd-MM-yyyy.
            if (!currentDate.isNullOrEmpty()) {
                formattedDate = currentDate
                binding.dateText.setText(PrefUtils.setDateFormat(currentDate, "yyyy-MM-dd", "dd-MM-yyyy"))
            }

            when (tabPosition) {
                0 -> {
                    // For each tab, an empty list shows the no-data panel with that tab's message
                    // and a non-empty list hides it. A null list leaves the panel as it was, and a
                    // tab index outside 0 to 2 skips this block.
                    if (it.mainEditions?.size == 0) {
                        binding.clNoData.visibility = View.VISIBLE
                        binding.noDataText.text = getString(R.string.no_data_main_editions)
                    } else if (it.mainEditions != null) {
                        binding.clNoData.visibility = View.GONE
                    }
                }

                1 -> {
                    if (it.districtEditions?.size == 0) {
                        binding.clNoData.visibility = View.VISIBLE
                        binding.noDataText.text = getString(R.string.no_data_district_editions)
                    } else if (it.districtEditions != null) {
                        binding.clNoData.visibility = View.GONE
                    }

                }

                2 -> {
                    if (it.magazines?.size == 0) {
                        binding.clNoData.visibility = View.VISIBLE
                        binding.noDataText.text = getString(R.string.no_data_magazines)
                    } else if (it.magazines != null) {
                        binding.clNoData.visibility = View.GONE
                    }
                }
            }

            // The adapter takes the whole data object and the tab index, and a click reports the
            // item's id, date and name back through the listener below.
            val pageTabAdapter = EpaperPageAdapter(
                mContext, it, tabPosition,
                object : EpaperPageAdapter.EpaperClickListener {
                    override fun onItemClick(
                        position: Int, epaperId: String, date: String, name: String
                    ) {
                        val bundle = Bundle()

                        // Add name parameter if available
                        name?.let { editionName: String ->
                            this@EPaperListFragment.editionName = AppUtils.sanitizeFileName(editionName)
                            // The sanitized name is lowercased only in the bundle, and the field
                            // keeps the case returned by sanitizeFileName.
                            this@EPaperListFragment.editionName?.let { sanitizedName ->
                                bundle.putString(
                                    AppConstants.AnalyticsKeys.keyEdition, 
                                    sanitizedName.lowercase(Locale.getDefault())
                                )
                            }
                        }
                        // Add the saved edition name, or the fallback value when none is saved
                        val savedEdition = PrefUtils.getPrefString(
                            context,
                            AppConstants.AnalyticsKeys.keyPrefName,
                            AppConstants.prefFileName
                        )
                        bundle.putString(
                            AppConstants.AnalyticsKeys.keyPrefValue,
                            savedEdition.ifEmpty { 
                                AppConstants.AnalyticsKeys.unknownValue 
                            }
                        )
                        // Add edition type based on tab position
                        when (tabPosition) {
                            // Each tab sets a type and a name in the bundle and saves the same
                            // name, and the next click reads that saved name as its previous
                            // edition.
                            0 -> {
                                bundle.putString(
                                    AppConstants.AnalyticsKeys.keyEditionType, 
                                    AppConstants.AnalyticsKeys.valueMainEdition
                                )
                                bundle.putString(
                                    AppConstants.AnalyticsKeys.keyEditionName, 
                                    AppConstants.AnalyticsKeys.mainEditionName
                                )
                                PrefUtils.setPrefString(
                                    mContext,
                                    AppConstants.AnalyticsKeys.keyPrefName,
                                    AppConstants.AnalyticsKeys.mainEditionName,
                                    AppConstants.prefFileName
                                )
                            }
                            1 -> {
                                bundle.putString(
                                    AppConstants.AnalyticsKeys.keyEditionType, 
                                    AppConstants.AnalyticsKeys.valueDistrictEdition
                                )
                                bundle.putString(
                                    AppConstants.AnalyticsKeys.keyEditionName, 
                                    AppConstants.AnalyticsKeys.districtEditionName
                                )
                                PrefUtils.setPrefString(
                                    mContext,
                                    AppConstants.AnalyticsKeys.keyPrefName,
                                    AppConstants.AnalyticsKeys.districtEditionName,
                                    AppConstants.prefFileName
                                )

                            }
                            2 -> {
                                bundle.putString(
                                    AppConstants.AnalyticsKeys.keyEditionType, 
                                    AppConstants.AnalyticsKeys.valueMagazine
                                )
                                bundle.putString(
                                    AppConstants.AnalyticsKeys.keyEditionName, 
                                    AppConstants.AnalyticsKeys.magazineName
                                )
                                PrefUtils.setPrefString(
                                    mContext,
                                    AppConstants.AnalyticsKeys.keyPrefName,
                                    AppConstants.AnalyticsKeys.magazineName,
                                    AppConstants.prefFileName
                                )

                            }
                        }

                        // Add formatted date
                        bundle.putString(
                            AppConstants.AnalyticsKeys.keyDate, 
                            getFormattedDate()
                        )

                        // The event reaches the analytics call before the details screen starts,
                        // so it is logged even if that start fails.
                        AppUtils.logAnalyticsEvent(
                            firebaseAnalytics,
                            bundle,
                            AppConstants.AnalyticsKeys.eventEpaperOpen,
                            "",
                            prefValue
                        )


                        // Start activity with intent extras
                        val intent = Intent(context, EPaperDetailsActivity::class.java).apply {
                            // The details screen takes the id, the clicked item's date and the
                            // unsanitized name.
                            putExtra(AppConstants.IntentKeys.extraEpaperId, epaperId)
                            date?.let { putExtra(AppConstants.IntentKeys.extraDate, it) }
                            name?.let { putExtra(AppConstants.IntentKeys.extraCityName, it) }
                        }
                        activity?.startActivity(intent)
                        // Uses the enter and exit animations in place of the default transition.
                        activity?.overridePendingTransition(R.anim.enter, R.anim.exit)
                    }
                })
            binding.recyclerView.layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
            binding.recyclerView.adapter = pageTabAdapter
        }
    }

    fun showDatePicker() {
        // Opens on the date captured in setupViews, and the result goes to dateSetListener.
        val datePickerDialog = DatePickerDialog(mContext, R.style.DialogTheme, dateSetListener, year, month, day)

        // The day of the month is set to six days before today, and Calendar's lenient mode moves
        // back into the previous month when needed, so day 3 becomes a day near the end of the
        // last month.
        val cal = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, calendar[Calendar.DAY_OF_MONTH] - 6)
        }
        // The lower bound plus the upper bound allow seven selectable days, from six days back to
        // the day the fragment was set up.
        datePickerDialog.datePicker.minDate = cal.timeInMillis

        // Upper bound is the moment captured in setupViews, not the time the dialog opens.
        datePickerDialog.datePicker.maxDate = calendar.timeInMillis

        datePickerDialog.show()
    }
}
