/*
 * Application entry point that prepares app-wide services once per process. It records itself as
 * the shared context, starts the ads SDK, then on a main-thread coroutine stores the base URL,
 * registers event and image-loading configuration, registers Firebase and starts analytics. The
 * companion object holds that context and the shared RxRetrofit, whose base URL is read back from
 * the preference initApp writes.
 */
package com.lanlatec.core

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import app.ads.Constants
import app.ads.PrefUtils
import app.config.AppConfig
import app.events.EventConfig
import app.events.EventManager
import app.api.ApiService
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import app.settings.Settings
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.UsagePropertiesAutoUpdateMode
import com.google.android.gms.ads.MobileAds
import com.lanlatec.rxretrofit.RxRetrofit
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AppController : MultiDexApplication() {

    /**
     * Built on first access in onCreate. SupervisorJob keeps a failure in one launched job from
     * cancelling the scope, and Dispatchers.Main runs the work on the UI thread.
     */
    val scope: CoroutineScope by lazy {
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup so initApp and companion callers see a set context;
        // reading appContext before this throws UninitializedPropertyAccessException.
        context = this
        MobileAds.initialize(this) {}
        // The three steps run in this order on the main thread after onCreate returns, and an
        // exception thrown by one skips the steps after it.
        scope.launch {
            initApp()
            initMessaging()
            configureAnalytics()
        }
    }

    private fun configureAnalytics(){
        val partnerConfig = PublisherConfiguration.Builder()
            .publisherId(Constants.comscoreIds.publisherId)
            .build()


        // The label and client are added to the configuration before Analytics.start, and
        // notifyUxActive is sent only after start.
        partnerConfig.setPersistentLabel("cs_ucfr", "1")
        Analytics.notifyHiddenEvent()
        Analytics.getConfiguration().addClient(partnerConfig)
        Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(UsagePropertiesAutoUpdateMode.FOREGROUND_AND_BACKGROUND)
        Analytics.getConfiguration().enableChildDirectedApplicationMode()
        Analytics.getConfiguration().enableImplementationValidationMode()
        Analytics.start(applicationContext)
        Analytics.notifyUxActive()
    }

    private fun initMessaging() {
        // A null FirebaseOptions skips registration; only IllegalStateException is swallowed, so
        // other exceptions still fail this coroutine.
        try {
            val info = FirebaseOptions.fromResource(this)
            if (info != null) {
                FirebaseApp.initializeApp(this, info)
            }
        }
        catch (e: IllegalStateException) {
            // Missing messaging configuration is ignored
        }
    }

    private fun initApp() {
        PrefUtils.setPrefBaseUrls(context, Constants.baseUrlKey, AppConfig.siteBaseUrl, Constants.PREF_FILE_NAME)
        // Create global configuration and register it
        val config = EventConfig.Builder(this).build()
        EventManager.getDefault().register(config)
        //Picasso configuration
        Picasso.setSingletonInstance(Picasso.Builder(this).build())
        Settings.set(Settings.ANALYTICS, false)
    }

    companion object {
        // keeps reference of rxRetrofit through out the life of app
        var rxRetrofit: RxRetrofit? = null
        var initialized = false
        fun createRxRetrofit(context: Context): RxRetrofit {
            // Every call discards the previous client and builds a new one, so getApiService
            // returns the newest service while earlier callers keep whatever instance they already
            // hold.
            rxRetrofit = null
            // Reads the URL stored under the same key and preference file that initApp writes from
            // AppConfig.siteBaseUrl.
            val baseUrl = PrefUtils.getPrefStringBaseURL(context, Constants.baseUrlKey, Constants.PREF_FILE_NAME)
            rxRetrofit = RxRetrofit(context, baseUrl)
            return rxRetrofit as RxRetrofit
        }

        /** Builds the shared service anew from the stored base URL. */
        fun createApiService(context: Context): ApiService = createRxRetrofit(context).apiService

        /** The shared service, or null before any screen has built it. */
        fun getApiService(): ApiService? = rxRetrofit?.apiService

        val appContext: Context
            get() = context
        lateinit var context: Context
    }
}
