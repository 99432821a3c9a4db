/*
 * Loads the app's home configuration, menu categories and section flags into shared AppConstants
 * and AppConfig state, then announces updates through broadcast intents. onCreate sets up the
 * window and then, in order, analytics with the API service and Gson, the cached city news and
 * magazine lists, and FCM topic subscriptions. While the activity is started it receives network
 * events. Going online may request the base-URL config, and that request's completion or error
 * starts the data load; a stored base URL starts the load directly. The load zips the categories
 * and section-flags requests on an IO thread and parses their responses on the main thread, index
 * by index.
 */
package app.ui2

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.PrefUtils
import app.api.AdClickTracker
import app.api.ApiService
import app.bus.EventBus
import app.config.AppConfig
import app.event.NetworkEvent
import app.listener.NetworkListener
import app.model.BaseUrlResponse
import app.model.CategoriesResponse
import app.model.CityNewsResponse
import app.model.MagazinesResponse
import app.model.SectionFlagsResponse
import app.model.SubCategoryItem
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import com.lanlatec.R
import com.lanlatec.core.AppController
import retrofit2.Response
import okhttp3.ResponseBody
import java.util.ArrayList

open class HomeActivity2 : AppCompatActivity(), NetworkListener {

    protected lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * Subclasses can read it, but only this class replaces it: initAnalytics creates it first, and
     * every startDataLoad swaps in a new instance from AppController. While it is null, the
     * request builders and fetchHomeConfig do nothing.
     */
    protected var apiService: ApiService? = null
        private set


    /**
     * Assigned in initAnalytics; loadCachedLists and every response parser read it, so calling
     * them earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var gson: Gson
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Holds the requests for the current load in the order parseResponses relies on: index 0 is
     * the categories call and index 1 the section-flags call. A builder that returns null leaves
     * its request out.
     */
    private val pendingCalls = ArrayList<Observable<Response<ResponseBody>>>()

    /**
     * Recreates the API service and fetches categories and section flags
     * when the cached lists are empty and the network is available.
     */
    private fun startDataLoad() {

        apiService = null
        apiService = AppController.createApiService(this)
        // Loads only when at least one shared list is empty and the device is online. For example,
        // 4 sections and 0 categories still fetches both requests, while 4 and 12 skips the
        // network entirely.
        if ((AppConstants.SectionState.sections.size == 0 || AppConstants.DataStore.categories.size == 0) && AppUtils.isNetworkAvailable(
                this
            )
        ) {

            // Each load sends and parses only its own two calls.
            pendingCalls.clear()
            val categoriesCall = buildCategoriesCall()
            if (categoriesCall != null) pendingCalls.add(categoriesCall)

            // parseResponses expects the section-flags request at index 1.
            val sectionFlagsCall = buildSectionFlagsCall()
            if (sectionFlagsCall != null) pendingCalls.add(sectionFlagsCall)

            fetchAll()
        }
    }

    private fun buildCategoriesCall(): Observable<Response<ResponseBody>>? {
        return apiService?.callApi(AppConfig.menuPath)
    }

    private fun buildSectionFlagsCall(): Observable<Response<ResponseBody>>? {
        return apiService?.callApi(AppConfig.sectionFlagsPath)
    }

    /**
     * Null data fails the check because null == true is false, the same result as an empty list.
     */
    private fun isSectionFlagsValid(sectionFlagsResponse: SectionFlagsResponse): Boolean {
        return sectionFlagsResponse.code == AppConstants.ApiCode.success && sectionFlagsResponse.data?.isNotEmpty() == true
    }

    /**
     * RxJava ends a stream with either onComplete or onError, so each config request that
     * terminates triggers startDataLoad once, whether or not onNext updated the base URL.
     */
    private fun createConfigCallback(): DisposableObserver<Response<ResponseBody>> {
        return object : DisposableObserver<Response<ResponseBody>>() {
            override fun onComplete() {
                // After the base URL call completes, proceed to data load
                startDataLoad()
            }

            override fun onNext(response: Response<ResponseBody>) {
                try {
                    if (response.code() == AppConstants.ApiCode.success) {
                        // A null body makes !! throw; the catch below prints it and leaves
                        // AppConfig untouched.
                        val res = response.body()!!
                        // bytes() reads the whole body into memory before it is decoded as UTF-8
                        // for Gson.
                        val responseJsonString = String(res.bytes(), Charsets.UTF_8)
                        val baseUrlResponse: BaseUrlResponse? =
                            gson.fromJson(responseJsonString, BaseUrlResponse::class.java)
                        if (baseUrlResponse != null && !TextUtils.isEmpty(baseUrlResponse.baseUrl.toString())) {
                            // A slash is appended to the returned base URL, so "api" becomes
                            // "api/".
                            AppConfig.resolvedBaseUrl = baseUrlResponse.baseUrl.toString() + "/"
                            AppConfig.thumbBaseUrl = baseUrlResponse.imageSearchBaseUrl.toString()
                            // onNetworkChanged reads this flag when it decides whether the config
                            // request is still needed.
                            AppController.initialized = true
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                // Even on error, proceed to data load
                startDataLoad()
            }
        }
    }

    /** Configure orientation and status bar, analytics, cached lists,
     *  and subscribe to Firebase topics. */
    private fun setupWindow() {
        // Phones are locked to portrait; tablets keep the default orientation.
        val isTablet = resources.getBoolean(R.bool.isTablet)
        if (!isTablet) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        val view = window.decorView
        // Assigning systemUiVisibility replaces all other UI flags. The light-status-bar flag
        // draws dark icons, which stay visible on the white status bar set next.
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.colorWhite)
        // initAnalytics must run before loadCachedLists because it assigns the gson that the cache
        // parser uses.
        initAnalytics()
        loadCachedLists()
        subscribeToTopics()
    }

    /** Initializes analytics and stores the string its task returns,
     *  then creates the API service and Gson instance. */
    private fun initAnalytics() {
        apiService = null
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The listener runs later, when the asynchronous task finishes; a failed task stores
        // nothing.
        firebaseAnalytics.appInstanceId.addOnCompleteListener {
            if (it.isSuccessful) {
                val id = it.result
                PrefUtils.putString(
                    this, AppConstants.PrefKeys.tokenKey, id,
                    AppConstants.PrefKeys.prefName
                )
            }
        }
        apiService = AppController.createApiService(this)
        gson = Gson()
    }

    /**
     * Each list index is parsed in its own try block, so a bad categories response does not stop
     * the section flags from being handled. Responses whose HTTP code differs from ApiCode.success
     * are skipped.
     */
    private fun parseResponses(list: ArrayList<Response<ResponseBody>>) {
        val size = list.size
        for (i in 0 until size) {
            try {
                if (list[i].code() == AppConstants.ApiCode.success) {
                    val res = list[i].body()!!
                    var responseJsonString = String(res.bytes(), Charsets.UTF_8)
                    if (responseJsonString.equals("", ignoreCase = true)) {
                        responseJsonString = ""
                    }
                    if (i == 1) {
                        val sectionFlagsResponse: SectionFlagsResponse? =
                            gson.fromJson(responseJsonString, SectionFlagsResponse::class.java)
                        if (sectionFlagsResponse != null && isSectionFlagsValid(
                                sectionFlagsResponse
                            )
                        ) {
                            // The old sections are cleared only after the new response passes
                            // validation, so a failed request keeps the previous list.
                            AppConstants.SectionState.sections.clear()
                            val categoryListData = sectionFlagsResponse.data!!

                            for (i in categoryListData) {
                                // A null entry makes !! throw. The catch then ends this index with
                                // the list only partly refilled and no broadcast sent.
                                AppConstants.SectionState.sections.add(i!!)
                            }
                            // The broadcasts go out after the list is refilled, so a receiver that
                            // reads AppConstants at that point sees the new sections.
                            broadcastSectionsList()
                            broadcastHomeActivity()
                        }
                    }
                    if (i == 0) {
                        val categoriesResponse: CategoriesResponse? =
                            gson.fromJson(responseJsonString, CategoriesResponse::class.java)
                        val categoryListData = categoriesResponse?.dataCategories
                        if (categoriesResponse != null && categoriesResponse.code == AppConstants.ApiCode.success && categoryListData != null && categoryListData.isNotEmpty()) {
                            AppConstants.DataStore.categories.clear()
                            AppConstants.DataStore.subCategories.clear()
                            val size = categoryListData.size
                            for (i in 0 until size) {
                                val dataItem = categoryListData[i]!!
                                // Items with a submenu become SubCategoryItem entries; the rest go
                                // to categories unless their slug is "home" in any letter case.
                                // For example, home and sports without submenus plus cities with
                                // two submenus give categories [sports] and subCategories
                                // [cities].
                                if (dataItem.submenu.size > 0) {
                                    val subCategoryList = SubCategoryItem()
                                    subCategoryList.name = dataItem.name
                                    subCategoryList.icon = dataItem.icon
                                    subCategoryList.subMenus = dataItem.submenu
                                    AppConstants.DataStore.subCategories.add(subCategoryList)
                                } else {
                                    if (!dataItem.slug.equals("home", ignoreCase = true)) {
                                        AppConstants.DataStore.categories.add(categoryListData[i]!!)
                                    }
                                }
                            }

                            broadcastCategoryList()
                            broadcastNewsDetail(true)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** Parallel network calls */
    private fun fetchAll() {
        // Observable.zip subscribes to every request in pendingCalls and emits once each has
        // produced a response, so the calls run in parallel and are parsed together. Work is
        // subscribed on the IO scheduler and observed on the main thread, so parseResponses and
        // the broadcasts run on the UI thread. The resulting Disposable is passed to
        // AdClickTracker.track. If any request errors, the zip fails, doOnError prints the trace
        // and the error consumer sends a false news-detail broadcast.
        AdClickTracker.track(
            Observable.zip(
                pendingCalls,
                { responses: Array<Any> ->
                    // Each load's own two responses reach parseResponses, also when two loads
                    // overlap.
                    arrayListOf(responses.get(0) as Response<ResponseBody>, responses.get(1) as Response<ResponseBody>)
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError({ e ->
                    try {
                        e.printStackTrace()
                    } catch (e2: Exception) {
                        Log.e("Error", e2.message.toString())
                    }
                })
                .subscribe(
                    {
                        parseResponses(it)

                    },
                    { e ->
                        broadcastNewsDetail(false)
                        e.printStackTrace()
                    })
        )
    }


    /**
     * Each broadcast carries a single boolean extra; the data itself stays in the shared
     * AppConstants collections.
     */
    private fun broadcastCategoryList() {
        val intent = Intent("com.lanlatec.CategoryListService")
        intent.putExtra("wscalledCategory", true)
        sendBroadcast(intent)
    }

    private fun broadcastSectionsList() {
        val intent = Intent("com.guajartsamachar.SectionsListService")
        intent.putExtra("wsCalledSections", true)
        sendBroadcast(intent)
    }

    /**
     * Sent with true after categories are parsed, and with false when fetchAll's zipped requests
     * fail.
     */
    private fun broadcastNewsDetail(value: Boolean) {
        val intent = Intent("com.guajartsamachar.TabletNewsDetailActivity")
        intent.putExtra("wscalledNewsDetail", value)
        sendBroadcast(intent)
    }

    private fun broadcastHomeActivity() {
        val intent = Intent("com.lanlatec.HomeActivityListService")
        intent.putExtra("wsCalledHomeActivity", true)
        sendBroadcast(intent)
    }

    override fun onNetworkChanged(networkEvent: NetworkEvent?) {
        // A null event or null state leaves the comparison false, so the change is handled as
        // offline.
        val isNetworkAvailable =
            networkEvent?.networkState?.status == 1
        if (isNetworkAvailable) {
            // && binds before ||, so the config is requested when categories are empty, or when
            // neither the config nor the sections are present. Example: initialized true, 0
            // sections and 7 categories makes no request.
            if ((!AppController.initialized && AppConstants.SectionState.sections.size == 0) || AppConstants.DataStore.categories.size == 0) {
                fetchHomeConfig()
            }
            val baseUrlValue =
                PrefUtils.getString(
                    this,
                    AppConstants.PrefKeys.baseUrlKey,
                    AppConstants.PrefKeys.defaultValue
                )
            // A stored base URL that differs from the default starts the data load at once,
            // alongside any config request just issued.
            if (baseUrlValue != AppConstants.PrefKeys.defaultValue) {
                startDataLoad()
            }
        } else {
            // When offline, only the home-activity broadcast is sent and no request is made.
            broadcastHomeActivity()
        }
    }

    fun fetchHomeConfig() {
        // While apiService is null, the safe calls stop here, no subscription is made and no data
        // load follows.
        apiService?.callApi(AppConfig.baseUrlEndpoint)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createConfigCallback())
    }

    fun isCityNewsValid(cityNewsResponse: CityNewsResponse): Boolean {
        return cityNewsResponse.code == AppConstants.ApiCode.success
                && cityNewsResponse.data?.documents?.isNotEmpty() == true
    }


    fun isMagazinesValid(magazinesResponse: MagazinesResponse): Boolean {
        return magazinesResponse.code == AppConstants.ApiCode.success
                && magazinesResponse.dataMagazines?.documents?.size ?: 0 > 0
    }

    /** Hide soft keyboard from the given activity's current focus view. */
    protected fun hideKeyboard(context: Activity) {
        val inputMethodManager =
            context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to a new, unattached View when nothing has focus, so a window token can still
        // be requested.
        val view = if (context.currentFocus == null) {
            View(context)
        } else {
            context.currentFocus
        }
        inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /** Populate city news and magazine lists from cached JSON strings. */
    protected fun loadCachedLists() {
        // Each cached string is copied into DataStore only when it passes its validity check;
        // otherwise the existing list stays as it was. City news is read from
        // CachedResponses.categoriesJson.
        val cityNewsResponse: CityNewsResponse? =
            gson.fromJson(
                AppConstants.CachedResponses.categoriesJson,
                CityNewsResponse::class.java
            )
        if (cityNewsResponse != null && isCityNewsValid(cityNewsResponse)) {
            AppConstants.DataStore.cityNews.clear()
            val size = cityNewsResponse.data!!.documents.size
            for (i in 0 until size) {
                AppConstants.DataStore.cityNews.add(cityNewsResponse.data.documents.get(i))
            }
        }
        val magazinesResponse: MagazinesResponse? =
            gson.fromJson(
                AppConstants.CachedResponses.magazinesJson,
                MagazinesResponse::class.java
            )
        if (magazinesResponse != null && isMagazinesValid(magazinesResponse)) {
            AppConstants.DataStore.magazines.clear()
            val size = magazinesResponse.dataMagazines!!.documents.size
            for (i in 0 until size) {
                AppConstants.DataStore.magazines.add(magazinesResponse.dataMagazines.documents.get(i))
            }
        }
    }

    /** Subscribe to or unsubscribe from the FCM topic
     * based on first launch and the notification preference. */
    protected fun subscribeToTopics() {
        // On first run, when topicsSetupKey is not yet true, the flag is set, the topic is
        // subscribed and notifications are marked on. Later runs follow notificationsKey, so a
        // user who turned notifications off is unsubscribed on every create.
        if (!PrefUtils.getBoolean(
                this,
                AppConstants.PrefKeys.topicsSetupKey,
                AppConstants.PrefKeys.prefName
            )
        ) {
            PrefUtils.putBoolean(
                this,
                AppConstants.PrefKeys.topicsSetupKey,
                true,
                AppConstants.PrefKeys.prefName
            )
            FirebaseMessaging.getInstance().subscribeToTopic(AppConstants.PrefKeys.topic)
            PrefUtils.putBoolean(
                this,
                AppConstants.PrefKeys.notificationsKey,
                true,
                AppConstants.PrefKeys.prefName
            )
        } else {
            if (PrefUtils.getBoolean(
                    this,
                    AppConstants.PrefKeys.notificationsKey,
                    AppConstants.PrefKeys.prefName
                )
            ) {
                FirebaseMessaging.getInstance().subscribeToTopic(AppConstants.PrefKeys.topic)
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(AppConstants.PrefKeys.topic)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keep screen on while the activity is visible
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Configure window, analytics, and topic subscriptions
        setupWindow()
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so network events reach onNetworkChanged
        // only while the activity is started.
        EventBus.getInstance().register(this, this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getInstance().unregister(this)
    }
}
