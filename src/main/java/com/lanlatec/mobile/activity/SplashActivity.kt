/*
 * Acts as the launch screen: it reads the launching intent to tell a push notification, a deep
 * link and a plain launch apart, asks the server for base URLs and the latest version, and after a
 * delay starts the matching screen. onCreate asks for notification permission on Android 13 and
 * later, then calls initView; on older versions it calls initView directly. initView does
 * background loading, token refresh and session resets, and calls handleIntentExtras, which fills
 * the routing fields. Every branch of handleIntentExtras ends in checkForceUpdate, which shows the
 * update dialog or calls startNextActivity. The routing flags are read only when
 * startNextActivity's timer fires, in a fixed order: deep link, video link, video notification,
 * article notification, then the default listing.
 */
package com.lanlatec.mobile.activity

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.ui2.HomeActivity2
import com.google.firebase.messaging.FirebaseMessaging
import com.lanlatec.R
import com.permissionx.guolindev.PermissionX
import app.config.AppConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.model.BaseUrlResponse
import okhttp3.ResponseBody
import retrofit2.Response
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils

/**
 * Routing state lives in mutable fields because it is written during intent parsing and read
 * later, in a timer callback on the main thread.
 */
class SplashActivity : HomeActivity2() {

    // ── Intent extras / deep-link / notification state ────────────
    private var isDeepLink = false
    /**
     * Set only by parseDeepLink for a custom-scheme link containing type=video, and only when the
     * URL, title and category parts are all non-empty.
     */
    private var isVideoLink = false
    /**
     * True for a notification intent whose notification flag is true but whose article slug is
     * null or empty; it sends the user to VideoActivity with the notification flag set.
     */
    private var hasVideoFlag = false
    /**
     * Read from the notification extra; it is cleared on the deep-link path and on the flag-false
     * path.
     */
    private var isNotification = false
    private var hasViewIntent = false
    /**
     * Copied from the "isMagazine" extra only on the article-notification path, and forwarded
     * unchanged under the same key.
     */
    private var isMagazine = false

    /**
     * Filled from a deep link, and sent to HomeActivity under categorySlugKey.
     */
    private var sectionSlug = ""
    /**
     * Filled from a deep link, and sent to HomeActivity under articleUrlKey rather than a slug
     * key.
     */
    private var articleSlug = ""
    private var videoUrl = ""
    private var videoTitle = ""
    private var videoCategory = ""
    /**
     * This and the notification fields below are filled only on the article-notification path, and
     * are forwarded one-to-one under the same NotificationKeys.
     */
    private var articleUrl = ""
    private var categorySlug = ""
    private var notificationIcon = ""
    private var notificationTitle = ""
    private var notificationBody = ""
    private var notificationSectionId = ""
    private var notificationName = ""

    // ── Config ────────────────────────────────────────────────────
    private var appVersion = "5.1"
    /**
     * Stays null unless onNext parses a response with a non-empty base URL; while it is null or
     * empty, onComplete skips the version comparison.
     */
    private var latestVersion: String? = null
    /**
     * Read from preferences under tokenKey before any branch of onCreate, because onResume and
     * initView both send it to analytics.
     */
    private var appInstanceId = ""

    /** Dialog shown when a newer app version is available. */
    private lateinit var updateDialog: Dialog

    /** Delay before splash auto-advances (ms) */
    private val splashDelay = 1000L

    // ── Lifecycle ─────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Fullscreen is set after setContentView, so the splash image covers the status bar area.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        appInstanceId = PrefUtils.getPrefString(
            this,
            AppConstants.PrefKeys.tokenKey,
            AppConstants.PrefKeys.defaultPrefFile
        )

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission()
        } else {
            initView()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so returning to this screen logs the event
        // again with appInstanceId.
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            null,
            AppConstants.AnalyticsKeys.eventName,
            AppConstants.AnalyticsKeys.screenName,
            appInstanceId
        )
    }

    override fun onBackPressed() {
        finish() // No back navigation from splash
    }

    // ── Permission ────────────────────────────────────────────────

    private fun requestNotificationPermission() {
        // The callback ignores all three results (all granted, granted list, denied list), so
        // initView runs whether or not the user grants the permission.
        PermissionX.init(this)
            .permissions(Manifest.permission.POST_NOTIFICATIONS)
            .request { _, _, _ -> initView() }
    }

    // ── Initialisation ────────────────────────────────────────────

    private fun initView() {
        // Runs on the IO dispatcher, at the same time as the rest of initView. Routing below does
        // not wait for the ad load or fetchAppData to finish.
        lifecycleScope.launch(Dispatchers.IO) {
            AppUtils.loadNativeAdOne(this@SplashActivity)

            // Fetch app data if not yet available
            if (AppConstants.PrefKeys.homeAdItem == null) {
                if (!AppUtils.isNetworkAvailable(this@SplashActivity)) {
                    // The message has to be posted to the main thread because this block runs on
                    // an IO thread.
                    runOnUiThread {
                        MessageHelper.show(this@SplashActivity, getString(R.string.no_internet))
                    }
                } else {
                    AppUtils.fetchAppData(this@SplashActivity)
                }
            }
        }

        firebaseAnalytics.setUserProperty(
            AppConstants.AnalyticsKeys.userLanguageProperty,
            appInstanceId
        )

        // Marks the first run as done in defaultPrefFile, on both the permission path and the
        // direct path.
        PrefUtils.putPrefBoolean(
            this,
            AppConstants.PrefKeys.firstRunKey,
            false,
            AppConstants.PrefKeys.defaultPrefFile
        )

        // Refresh FCM token
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // A failed token fetch leaves tokenNewKey unchanged and skips the device token
                    // sync.
                    Log.w("TAG", "Fetching FCM registration token failed", task.exception)
                    return@addOnCompleteListener
                }
                // The new token is saved under tokenNewKey in sharedPrefFile, a different file and
                // key from the tokenKey read in onCreate.
                val token = task.result
                PrefUtils.putPrefString(
                    this, AppConstants.PrefKeys.tokenNewKey, token,
                    AppConstants.PrefKeys.sharedPrefFile
                )
                // Called only after the token is saved, so the device-token sync runs after the
                // store.
                onTokenRefreshed(token)
            }

        // Tablet: show different splash drawable
        if (resources.getBoolean(R.bool.isTablet)) {
            // Tablets choose the image by the current orientation. Phones use one image for both
            // orientations.
            if (resources.configuration.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                splash.setImageResource(R.drawable.tablet_landscape)
            } else {
                splash.setImageResource(R.drawable.tablet_splash)
            }
        } else {
            splash.setImageResource(R.mipmap.gs_splash_screen)
        }

        subscribeToTopics()

        // Clears callback and request collections held in AppConstants, so entries left from an
        // earlier session in this process are dropped.
        AppConstants.PrefKeys.getPendingCallbacks().clear()
        AppConstants.PrefKeys.getActiveRequests().clear()

        // Routing must start before the session resets below. They still finish before navigation,
        // because the version response is asynchronous and startNextActivity always waits for its
        // own timer.
        handleIntentExtras()

        AppConstants.SessionState.setHomeLaunch(false)
        AppConstants.SessionState.setVideoLaunch(false)
        AppConstants.SessionState.setListingLaunch(false)
        AppConstants.SessionState.setMagazineLaunch(false)
        AppConstants.SessionState.setNotificationLaunch(false)
        // Launch mode and launch source are given fixed values here, after the launch flags above
        // are cleared.
        AppConstants.SessionState.setLaunchMode(1)
        AppConstants.SessionState.setLaunchSource(0)
    }

    // ── Intent routing ────────────────────────────────────────────

    private fun handleIntentExtras() {
        val extras = intent.extras
        val data = intent.data

        // The mere presence of the notification flag extra picks this branch, even when its value
        // is false. Any deep-link data on the same intent is then ignored.
        if (extras != null && getIntent().hasExtra(AppConstants.PrefKeys.notificationFlagKey)) {
            isDeepLink = false
            isNotification =
                extras.getBoolean(
                    AppConstants.PrefKeys.notificationFlagKey, false
                )

            if (isNotification) {
                val slug =
                    extras.getString(AppConstants.PrefKeys.articleSlugKey)
                // A non-empty article slug marks an article notification. The slug is only tested;
                // the article URL extra is what gets stored and forwarded.
                if (!slug.isNullOrEmpty()) {
                    articleUrl =
                        extras.getString(
                            AppConstants.NotificationKeys.articleUrlKey,
                            ""
                        )
                    categorySlug =
                        extras.getString(
                            AppConstants.NotificationKeys.categorySlugKey,
                            ""
                        )
                    notificationIcon =
                        extras.getString(
                            AppConstants.NotificationKeys.iconKey,
                            ""
                        )
                    notificationTitle =
                        extras.getString(
                            AppConstants.NotificationKeys.titleKey,
                            ""
                        )
                    notificationBody =
                        extras.getString(
                            AppConstants.NotificationKeys.bodyKey,
                            ""
                        )
                    notificationSectionId =
                        extras.getString(
                            AppConstants.NotificationKeys.sectionIdKey,
                            ""
                        )
                    notificationName =
                        extras.getString(
                            AppConstants.NotificationKeys.nameKey,
                            ""
                        )
                    isMagazine = extras.getBoolean("isMagazine")
                    // Returns early so hasVideoFlag stays false for article notifications.
                    checkForceUpdate()
                    return
                }
                // Video notification
                hasVideoFlag = true
                // Missing video extras become empty strings, and the intent still routes to
                // VideoActivity because hasVideoFlag is set.
                videoUrl =
                    extras.getString(
                        AppConstants.PrefKeys.videoUrlKey,
                        ""
                    )
                videoTitle =
                    extras.getString(
                        AppConstants.PrefKeys.videoTitleKey,
                        ""
                    )
            } else {
                // Flag present but false: both routing flags are cleared, so with isDeepLink also
                // false the launch ends at ListingActivity.
                isNotification = false
                hasVideoFlag = false
            }

            checkForceUpdate()
            return
        }

        // Deep link
        if (data != null) {
            isNotification = false
            hasVideoFlag = false
            parseDeepLink()
            checkForceUpdate()
        } else {
            checkForceUpdate()
        }
    }

    // ── Force Update ──────────────────────────────────────────────

    /**
     * Fetches the base URLs and the latest version string from the API and
     * compares the version with [appVersion]. If a newer version is detected,
     * shows a forced-update dialog that redirects the user to the store.
     */
    private fun checkForceUpdate() {
        // Offline path: wait splashDelay, then call startNextActivity, which waits another
        // splashDelay. Startup therefore takes about 2000 ms with no update check.
        if (!AppUtils.isNetworkAvailable(this)) {
            object : CountDownTimer(splashDelay, splashDelay) {
                override fun onTick(millisUntilFinished: Long) {}

                override fun onFinish() {
                    startNextActivity()
                }
            }.start()
            return
        }

        // If apiService is null, nothing is subscribed here, so neither the update dialog nor
        // startNextActivity is reached from this method.
        apiService?.getVersion(AppConfig.getBaseUrlEndpoint())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : DisposableObserver<Response<ResponseBody>>() {
                // On success RxJava calls onNext before onComplete, so latestVersion has already
                // been set from the response by the time it is read here.
                override fun onComplete() {
                    try {
                        val version = latestVersion ?: ""
                        if (version.isNotEmpty()) {
                            Log.e(
                                "FORCE_UPDATE",
                                "${appVersion.toFloat()},${version.toFloat()}"
                            )

                            // Versions are compared as floats. For example, appVersion 5.1 and
                            // server value "5.2" gives 5.1 < 5.2, so the dialog opens and
                            // navigation stops here.
                            if (appVersion.toFloat() < version.toFloat()) {
                                showForceUpdateDialog()
                                return
                            }
                        }
                        startNextActivity()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        startNextActivity()
                    }
                }

                override fun onNext(value: Response<ResponseBody>) {
                    try {
                        // Any status other than OK skips parsing, so latestVersion stays null and
                        // onComplete goes straight to startNextActivity.
                        if (value.code() == AppConstants.HttpCodes.OK) {
                            // The body is read to the end as UTF-8 before gson parses it into
                            // BaseUrlResponse.
                            val stringValue = String(
                                value.body()!!.bytes(),
                                Charsets.UTF_8
                            )
                            val baseUrlResponse = gson.fromJson(
                                stringValue,
                                BaseUrlResponse::class.java
                            )
                            if (baseUrlResponse != null
                                && !TextUtils.isEmpty(
                                    baseUrlResponse.baseUrl.toString()
                                )
                            ) {
                                // A trailing "/" is appended to the server base URL. For example,
                                // a value ending in "api" is stored ending in "api/".
                                AppConfig.resolvedBaseUrl =
                                    baseUrlResponse.baseUrl.toString() + "/"
                                AppConfig.thumbBaseUrl =
                                    baseUrlResponse.imageSearchBaseUrl
                                        .toString()

                                // Both URLs are written to prefFileName as well as held in
                                // AppConfig.
                                PrefUtils.putResolvedBaseUrl(
                                    this@SplashActivity,
                                    AppConstants.PrefKeys.resolvedBaseUrlKey,
                                    AppConfig.resolvedBaseUrl,
                                    AppConstants.PrefKeys.prefFileName
                                )
                                PrefUtils.putThumbBaseUrl(
                                    this@SplashActivity,
                                    AppConstants.PrefKeys.thumbBaseUrlKey,
                                    AppConfig.thumbBaseUrl,
                                    AppConstants.PrefKeys.prefFileName
                                )

                                // The version is taken only from a response whose base URL passed
                                // the check above.
                                latestVersion = baseUrlResponse.appVersion
                            }

                        }
                    } catch (e: Exception) {
                        // onComplete still follows and starts the next screen.
                        e.printStackTrace()
                    }
                }

                // On a network or parse error RxJava calls onError instead of onComplete, so
                // navigation goes ahead with no version check.
                override fun onError(e: Throwable) {
                    startNextActivity()
                }
            })
    }

    /**
     * Shows the forced-update dialog. Cancelling or dismissing it closes
     * this activity; "Update" opens the app's store page.
     */
    private fun showForceUpdateDialog() {
        // The server version is appended after the localized description text.
        val message =
            resources.getString(R.string.force_update_description) + " " + latestVersion

        updateDialog = Dialog(this)
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        updateDialog.setContentView(R.layout.dialog_update)
        // Cancelling and dismissing both finish the activity, and startNextActivity is never
        // called, so the user cannot get past the dialog into the app.
        updateDialog.setOnCancelListener { finish() }
        updateDialog.setOnDismissListener { finish() }

        val updateButton =
            updateDialog.findViewById<TextView>(R.id.txtUpdate)
        updateDialog.findViewById<TextView>(R.id.tvOne)
            .setText(message)

        // Dismissing first runs the dismiss listener, which finishes the activity. The store
        // intent is still launched from this click.
        updateButton.setOnClickListener {
            updateDialog.dismiss()
            finish()
            try {
                // The store URI is built from a string resource followed by this app's package
                // name.
                val uri =
                    Uri.parse("${getString(R.string.market_detail_uri)}$packageName")
                val appIntent = Intent(Intent.ACTION_VIEW, uri)
                appIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
                // ActivityNotFoundException means no installed app handles the store URI, so the
                // same package is opened through the web URL resource instead.
                try {
                    startActivity(appIntent)
                } catch (e: ActivityNotFoundException) {
                    // Fallback: Play Store website URL
                    val webIntent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("${getString(R.string.playstore_url)}$packageName")
                    )
                    webIntent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                    startActivity(webIntent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        updateDialog.show()
    }

    // ── Deep-link parsing ─────────────────────────────────────────

    private fun parseDeepLink() {
        try {
            val intent = intent
            var success = false

            if (intent != null) {
                // Only ACTION_VIEW intents with data count as deep links. Other intents return
                // with isDeepLink still false.
                if (intent.action != Intent.ACTION_VIEW || intent.data == null) {
                    return
                }
                hasViewIntent = true
                val url = intent.data!!.toString()

                when {
                    // Matching uses contains on the whole URL string, so the scheme check runs
                    // before the http check.
                    url.contains("mygujaratsamachar") -> {
                        // Video form: the scheme prefix is removed and the rest is split on "&".
                        // For "u&type=video&c&t", the parts are [u, type=video, c, t], which gives
                        // videoUrl "u", videoCategory "c" and videoTitle "t".
                        if (url.contains("type=video")) {
                            val cleaned =
                                url.replace("mygujaratsamachar://", "")
                            val parts = cleaned.split("&".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                            val n = parts.size
                            if (n > 0) {
                                videoUrl = parts[0]
                                videoTitle = parts[n - 1]
                                videoCategory = parts[n - 2]
                            } else {
                                videoCategory = ""
                                videoTitle = videoCategory
                                videoUrl = videoTitle
                            }
                            isVideoLink = !videoUrl.equals(
                                "",
                                ignoreCase = true
                            )
                                    && !videoTitle.equals("", ignoreCase = true)
                                    && !videoCategory.equals("", ignoreCase = true)
                            // Returns before the last assignment, so a video link leaves
                            // isDeepLink false and routes only through isVideoLink.
                            return
                        }
                        // Article form: the first two "&" parameters are split on "=" and the
                        // value after each "=" is taken. For "x=s&y=a", sectionSlug is "s" and
                        // articleSlug is "a".
                        val params = url.split("&".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        val sectionParam = params[0]
                        val articleParam = params[1]
                        val sectionParts = sectionParam.split("=".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        val articleParts = articleParam.split("=".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                        sectionSlug =
                            if (sectionParts.isNotEmpty()) sectionParts[1] else ""
                        articleSlug =
                            if (articleParts.isNotEmpty()) articleParts[1] else ""
                        success =
                            !sectionSlug.equals("", ignoreCase = true)
                                    && !articleSlug.equals("", ignoreCase = true)
                    }

                    // Web form: the URL is split on "/". A URL ending in "/news/story-1" gives
                    // sectionSlug "news" and articleSlug "story-1". Trailing empty segments from a
                    // final "/" are dropped first.
                    url.contains("http") -> {
                        // Web URL: the last two path segments are section and article
                        val segments =
                            url.split("/".toRegex())
                                .dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        val n = segments.size
                        if (n > 0) {
                            articleSlug = segments[n - 1]
                            sectionSlug = segments[n - 2]
                        } else {
                            sectionSlug = ""
                            articleSlug = sectionSlug
                        }
                        success =
                            !sectionSlug.equals("", ignoreCase = true)
                                    && !articleSlug.equals("", ignoreCase = true)
                    }

                    else -> return
                }
            }
            // Set only on the article and web paths. A link is usable only when both slugs are
            // non-empty.
            isDeepLink = success
        } catch (e: Exception) {
            // An exception skips the assignment above, so isDeepLink keeps its default false and
            // routing falls through to the other flags.
            e.printStackTrace()
        }
    }

    // ── FCM token callback ────────────────────────────────────────

    fun onTokenRefreshed(deviceToken: String) {
        // deviceToken is not used here. The log and sync run after the listener in initView has
        // saved the token.
        Log.d("<-- 200 FCM", "Refreshed token")
        AppUtils.syncDeviceTokens(this)
    }

    // ── Navigation ────────────────────────────────────────────────

    /**
     * Waits [splashDelay] ms then navigates to the appropriate next Activity
     * based on what was resolved from the Intent (deep-link / video / notification).
     */
    private fun startNextActivity() {
        // The delay runs on the main thread and navigates once, in onFinish. The empty onTick is
        // needed only because the interval equals the total delay.
        object : CountDownTimer(splashDelay, splashDelay) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                PrefUtils.putPrefString(
                    this@SplashActivity,
                    AppConstants.AnalyticsKeys.lastScreenKey,
                    AppConstants.AnalyticsKeys.screenName,
                    AppConstants.PrefKeys.defaultPrefFile
                )
                // The launch count is reset just before the next screen is chosen.
                AppConstants.PrefKeys.setLaunchCount(0)

                // Flags are checked in priority order. For example, a notification intent never
                // sets isDeepLink or isVideoLink, so it reaches the hasVideoFlag or isNotification
                // branch.
                val mainIntent: Intent = if (isDeepLink) {
                    Intent(
                        this@SplashActivity,
                        HomeActivity::class.java
                    ).also { i ->
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        i.putExtra(
                            AppConstants.PrefKeys.deepLinkFlagKey,
                            isDeepLink
                        )
                        i.putExtra(
                            AppConstants.PrefKeys.notificationFlagKey,
                            false
                        )
                        // HomeActivity receives the article slug under articleUrlKey and the
                        // section slug under categorySlugKey, with an empty section id.
                        i.putExtra(
                            AppConstants.NotificationKeys.articleUrlKey,
                            articleSlug
                        )
                        i.putExtra(
                            AppConstants.NotificationKeys.categorySlugKey,
                            sectionSlug
                        )
                        i.putExtra(
                            AppConstants.NotificationKeys.sectionIdKey,
                            ""
                        )
                    }
                } else if (isVideoLink) {
                    // Custom-scheme video link: VideoActivity gets the link flag as the deep-link
                    // extra, plus the URL, title and category parsed from the link.
                    Intent(
                        this@SplashActivity,
                        VideoActivity::class.java
                    ).also { i ->
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        i.putExtra(
                            AppConstants.PrefKeys.deepLinkFlagKey,
                            isVideoLink
                        )
                        i.putExtra(
                            AppConstants.PrefKeys.notificationFlagKey,
                            false
                        )
                        i.putExtra(
                            AppConstants.PrefKeys.videoUrlExtra,
                            videoUrl
                        )
                        i.putExtra(
                            AppConstants.PrefKeys.videoTitleKey,
                            videoTitle
                        )
                        i.putExtra(
                            AppConstants.PrefKeys.videoCategoryKey,
                            videoCategory
                        )
                    }
                } else if (hasVideoFlag) {
                    // Video notification: the notification flag is true, and no category is sent,
                    // because the notification extras carry none.
                    Intent(
                        this@SplashActivity,
                        VideoActivity::class.java
                    ).also { i ->
                        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        i.putExtra(AppConstants.PrefKeys.deepLinkFlagKey, false)
                        i.putExtra(AppConstants.PrefKeys.notificationFlagKey, true)
                        i.putExtra(
                            AppConstants.PrefKeys.videoUrlExtra,
                            videoUrl
                        )
                        i.putExtra(
                            AppConstants.PrefKeys.videoTitleKey,
                            videoTitle
                        )
                    }
                } else if (isNotification) {
                    // Article notification: every notification field read in handleIntentExtras is
                    // forwarded unchanged, including isMagazine.
                    Intent(this@SplashActivity, HomeActivity::class.java).also { i ->
                        i.putExtra(
                            AppConstants.NotificationKeys.articleUrlKey,
                            articleUrl
                        )
                        i.putExtra(
                            AppConstants.NotificationKeys.categorySlugKey,
                            categorySlug
                        )
                        i.putExtra(
                            AppConstants.NotificationKeys.iconKey,
                            notificationIcon
                        )
                        i.putExtra(
                            AppConstants.NotificationKeys.titleKey,
                            notificationTitle
                        )
                        i.putExtra(
                            AppConstants.NotificationKeys.bodyKey,
                            notificationBody
                        )
                        i.putExtra(
                            AppConstants.NotificationKeys.sectionIdKey,
                            notificationSectionId
                        )
                        i.putExtra(
                            AppConstants.NotificationKeys.nameKey,
                            notificationName
                        )
                        i.putExtra("isMagazine", isMagazine)
                        i.putExtra(
                            AppConstants.PrefKeys.notificationFlagKey,
                            isNotification
                        )
                        i.putExtra(AppConstants.PrefKeys.deepLinkFlagKey, false)
                    }
                } else {
                    // Default: open section listing
                    Intent(this@SplashActivity, ListingActivity::class.java).also { i ->
                        i.putExtra(AppConstants.PrefKeys.deepLinkFlagKey, false)
                        i.putExtra(AppConstants.PrefKeys.notificationFlagKey, false)
                        i.putExtra(AppConstants.PrefKeys.categoryKey, "")
                    }
                }

                // The next screen starts only while the app is in the foreground. If the user left
                // during the delay, the activity just finishes.
                if (AppUtils.isAppInForeground(this@SplashActivity)) {
                    // These flags replace any set earlier, so the notification and listing intents
                    // also start a new, cleared task.
                    mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(mainIntent)
                }
                // Finishes in both cases, so the splash never stays in the back stack.
                finish()
            }
        }.start()
    }
}
