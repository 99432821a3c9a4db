/*
 * Gathers app-wide helpers in one singleton: native and banner ads, saving and sharing images,
 * notification prompts, device token sync, remote app data, relative date text and device state
 * checks. The native ad loaders put ads into three lists held by AppConstants.PrefKeys and share
 * that holder's adLoader field. Only the first list calls the listener from setAdsLoadedListener,
 * when it gets its first ad, so the listener must be set before that ad arrives. Saving goes from
 * a PermissionX request to a worker thread (loadBitmap, then saveBitmapToFile) and back to the UI
 * thread for the dialog. Sharing goes from Glide to a cache file, a FileProvider URI and the
 * chooser. Token sync and app data run on RxJava io threads, are observed on the main thread, and
 * keep their state in shared preferences and the tokenUpdating flag.
 */
package app.ads

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import app.api.AdClickTracker

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanlatec.R
import com.lanlatec.core.AppController
import com.lanlatec.mobile.activity.Search_Activity
import com.wang.avi.AVLoadingIndicatorView

import app.config.AppConfig

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Response

import app.model.AdvertiseModel

import okhttp3.FormBody
import okhttp3.ResponseBody

import org.json.JSONObject
import org.json.JSONTokener

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object AppUtils {

    /**
     * Callback for the screen that shows native ads; addNativeAd calls it when the first list goes
     * from empty to one ad.
     */
    interface AdsLoadedListener {
        fun onAdsLoaded()
    }

    private const val adsEnabled: Boolean = true
    private const val shareRequestCode = 1
    /**
     * Holds one listener at a time; each setAdsLoadedListener call replaces the previous one, and
     * this object keeps a reference to it until it is replaced.
     */
    private var adListener: AdsLoadedListener? = null
    private var retryCount = 1

    /**
     * Receives each ad delivered by the loader built in loadNativeAdOne. The size check fires the
     * listener only when the list goes from empty to one ad. A batch of five ads into an empty
     * list gives one call, and later loads add ads without a call unless the list has been
     * emptied.
     */
    private fun addNativeAd(unifiedNativeAd: NativeAd) {
        val p = AppConstants.PrefKeys
        p.nativeAdsOne.add(unifiedNativeAd)
        if (p.nativeAdsOne.size == 1) {
            adListener?.onAdsLoaded()
        }
        p.adLoader!!.isLoading
    }

    /**
     * Target for ads from loadNativeAdTwo; besides logging the unit id, it appends to nativeAdsTwo
     * and calls no listener, so a screen reads that list itself.
     */
    private fun onSecondAdLoaded(adUnitId: String, unifiedNativeAd: NativeAd) {
        Log.d("dsasda", adUnitId)
        val p = AppConstants.PrefKeys
        p.nativeAdsTwo.add(unifiedNativeAd)
        p.adLoader!!.isLoading
    }

    /**
     * Same role as onSecondAdLoaded, for loadNativeAdThree and nativeAdsThree.
     */
    private fun onThirdAdLoaded(adUnitId: String, unifiedNativeAd: NativeAd) {
        Log.d("dsasda", adUnitId)
        val p = AppConstants.PrefKeys
        p.nativeAdsThree.add(unifiedNativeAd)
        p.adLoader!!.isLoading
    }

    /**
     * Entry point for saving an image. A null link does nothing. Otherwise PermissionX asks for
     * the permissions chosen by getRequiredPermissions, shows the reason dialog when it decides an
     * explanation is due, and passes the outcome and the progress view to onPermissionResult.
     */
    fun requestStoragePermissionAndSave(
        activity: AppCompatActivity,
        imageLink: String?,
        mainLoadingProgress: AVLoadingIndicatorView
    ) {

        val permissions = getRequiredPermissions()
        imageLink?.let {

        PermissionX.init(activity)
            .permissions(permissions)
            .onExplainRequestReason { scope, deniedList ->
                showPermissionRationale(scope,deniedList)
            }
            .request { allGranted, grantedList, deniedList ->
                onPermissionResult(mainLoadingProgress,activity,imageLink,allGranted,grantedList,deniedList)
            }


    }

}
    /**
     * Permissions asked below API 33 (TIRAMISU); getRequiredPermissions copies this array into a
     * list.
     */
    private var storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
    /**
     * Permission asked on API 33 and above, where reading media images is requested instead of the
     * broad storage permissions.
     */
    private var mediaPermissions = arrayOf(
        Manifest.permission.READ_MEDIA_IMAGES)

    /**
     * Shows PermissionX's reason dialog listing the still-denied permissions, with the given
     * message and OK and Cancel labels.
     */
    private fun showPermissionRationale(
        scope: ExplainScope,
        deniedList: List<String>
    ) {
        scope.showRequestReasonDialog(
            deniedList,
            "Core fundamental are based on these permissions",
            "OK",
            "Cancel"
        )
    }
    /**
     * A partial grant counts as a refusal: unless all permissions were granted, nothing is saved
     * and a long toast lists the denied names. On a full grant the save runs on a plain Thread,
     * because loadBitmap may open a network connection, which must not run on the main thread.
     */
    private fun onPermissionResult(
        mainLoadingProgress: AVLoadingIndicatorView,
        activity: AppCompatActivity,
        imageLink: String?,
        allGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ){

        if (allGranted) {
            // The progress is shown before the thread starts so it is visible during the download;
            // both outcomes hide it again on the UI thread.
            mainLoadingProgress.visibility = View.VISIBLE
            // All permissions granted
            Thread {
                val saved = saveImageInBackground(imageLink, activity)
                // The progress is hidden when the save thread ends, and the saved dialog shows
                // only when the image was stored.
                activity.runOnUiThread {
                    if (saved) onImageSaved(mainLoadingProgress, activity)
                    else mainLoadingProgress.visibility = View.GONE
                }
            }.start()
        } else {
            // Some or all permissions are denied
            Toast.makeText(activity, "These permissions are denied: $deniedList", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns true only when the bitmap was loaded and written. The file goes into the public
     * Pictures directory under DailyNews, named gs_ plus the current epoch milliseconds, so a
     * clock value of 1000 gives a path ending in DailyNews/gs_1000.jpg. The trailing slash matters
     * because saveBitmapToFile joins directory and name with no separator. A null or undecodable
     * image gives false without writing anything.
     */
    private fun saveImageInBackground(imageLink: String?, activity: AppCompatActivity): Boolean {
        try {
            val bitmapImage = loadBitmap(imageLink)
            return bitmapImage != null && saveBitmapToFile(
                activity,
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .absolutePath + "/DailyNews/",
                bitmapImage,
                "gs_" + Calendar.getInstance().timeInMillis
            )
        } catch (e: Exception) {
            // Any failure to download, decode or write ends here: it is logged and nothing is
            // reported as saved.
            e.printStackTrace()
            return false
        }
    }

    /**
     * Touches views, so callers run it on the UI thread, as onPermissionResult does.
     */
    private fun onImageSaved(mainLoadingProgress: AVLoadingIndicatorView, activity: AppCompatActivity) {
        mainLoadingProgress.visibility = View.GONE
        showSavedDialog(activity)
    }

    /**
     * A null link does nothing. The progress is shown first and hidden in onResourceReady after
     * the chooser has been started. Glide loads the link as a bitmap into a CustomTarget from a
     * coroutine in the activity's lifecycleScope.
     */
    fun onShareClick(
        activity: AppCompatActivity,
        imageLink: String?,
        mainLoadingProgress: AVLoadingIndicatorView
    ) {
        imageLink?.let { link ->
            mainLoadingProgress.visibility = View.VISIBLE
            activity.lifecycleScope.launch(Dispatchers.IO) {
                Glide.with(activity).asBitmap().load(link).into(object : CustomTarget<Bitmap?>() {
                    // Nothing to release here, because the target does not keep the bitmap after
                    // onResourceReady.
                    public override fun onLoadCleared(drawable: Drawable?) {}
                    // Writes the bitmap to the one fixed cache file from saveBitmapToCache, so
                    // each share overwrites the previous one, then hands the file's FileProvider
                    // URI to shareImage.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                        val share: Intent = Intent(Intent.ACTION_SEND).addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        val file: Uri? = saveBitmapToCache(activity, resource)
                        shareImage(activity, file)
                        activity.runOnUiThread { hideProgress() }
                    }

                    private fun hideProgress() {
                        mainLoadingProgress.visibility = View.GONE
                    }

                })
            }
        }
    }

    /**
     * Example: "a b.c" becomes "a_b_c" and "x/y" becomes "x_y", while letters and digits stay
     * unchanged.
     */
    fun sanitizeFileName(input: String): String {
        // Replace every character other than letters, digits, '\' and 's' with an underscore
        val regex = Regex("[^A-Za-z0-9\\\\s]")
        return input.replace(regex, "_")
    }
    // Method to set the ads loaded listener
    fun setAdsLoadedListener(listener: AdsLoadedListener) {
        adListener = listener
    }
    /**
     * Shares a content URI through the system chooser; a null URI does nothing. Read and write URI
     * grants go to every package that resolves the chooser intent, on top of the read flag on the
     * share intent. The chooser is started for a result with shareRequestCode, which the calling
     * activity can match through getShareRequestCode.
     */
    fun shareImage(activity: Activity, uri: Uri?) {
        if (uri != null) {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(Intent.EXTRA_STREAM, uri)
                type = "image/*"
            }
            val chooserIntent = Intent.createChooser(shareIntent, "Share File")
            val resInfoList: List<ResolveInfo> = activity.packageManager.queryIntentActivities(
                chooserIntent, PackageManager.MATCH_DEFAULT_ONLY
            )
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                activity.grantUriPermission(
                    packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            activity.startActivityForResult(chooserIntent, shareRequestCode)
        }
    }
    /**
     * Builds a standard-size banner AdView in code, adds it to the given layout and loads one
     * request; a null context adds nothing. Each call adds a new AdView, so two calls on the same
     * layout stack two banners. The listener only writes log lines.
     */
    fun addBannerAd(context: Context?,relAdView: RelativeLayout,adUnitId: String){
        context?.let {
            val adView = AdView(it)
            adView.setAdSize(AdSize.BANNER)
            adView.adUnitId = adUnitId
            relAdView.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            adView.adListener = object : AdListener() {
                override fun onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    Log.e("Ads==>","Code to be executed when the user clicks on an ad.")
                }

                override fun onAdClosed() {
                    // Code to be executed when the user is about to return
                    Log.e("Ads==>","Code to be executed when the user is about to return")
                    // to the app after tapping on an ad.
                    Log.e("Ads==>","to the app after tapping on an ad.")
                }

                override fun onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    Log.e("Ads==>","Code to be executed when an ad finishes loading.")
                }

                override fun onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    Log.e("Ads==>","Code to be executed when an ad opens an overlay that")
                    // covers the screen.
                    Log.e("Ads==>","covers the screen.")
                }
            }
        }
    }
    private fun dismissDialog(di: DialogInterface,which: Int){
        di.dismiss()
    }
    /**
     * The title is the saved string, tinted with colorPrimary over its full length by a
     * ForegroundColorSpan; the OK button only dismisses. The context is an Activity because an
     * AlertDialog needs a window to attach to.
     */
    fun showSavedDialog(context: Activity) {
        val builder = AlertDialog.Builder(context)
        val titleText = context.resources.getString(R.string.saved)
        val foregroundSpan = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
        val spannable = SpannableStringBuilder(titleText)
        spannable.setSpan(foregroundSpan, 0, titleText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setTitle(spannable)
        builder.setMessage(context.resources.getString(R.string.your_image_has_saved))

        builder.setPositiveButton(context.resources.getString(R.string.ok))
        { di, which ->
            dismissDialog(di, which)
        }
        val dialog: Dialog = builder.create()
        dialog.show()
    }
    /**
     * Yes-button action of the notification prompt: it closes the dialog and opens the app's
     * notification settings screen. The package name is passed under both the app_package extra
     * and the android.provider.extra.APP_PACKAGE extra, and the app uid under app_uid.
     */
    private fun openNotificationSettings(context: Activity,di: DialogInterface,which: Int) {
        di.dismiss()
        val intent = Intent().apply {
            action = "android.settings.APP_NOTIFICATION_SETTINGS"

            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("app_package", context.packageName)
            putExtra("app_uid", context.applicationInfo.uid)
            putExtra("android.provider.extra.APP_PACKAGE",context.packageName)
        }
        context.startActivity(intent)
    }
    /**
     * No-button action: it closes the dialog and stores true under notificationDismissedKey in the
     * sharedPrefName file.
     */
    private fun saveNotificationDismissed(context: Activity,di: DialogInterface,which: Int){
        di.dismiss()
        val p = AppConstants.PrefKeys
        PrefUtils.setPrefBoolean(
            context,
            p.notificationDismissedKey,
            true,
            p.sharedPrefName
        )
    }

    /**
     * Shows the prompt when three things hold: notifications are off, the asked flag reads true
     * (its default when unset), and the prompt flag reads false (its default). The prompt flag is
     * set to true before the dialog is built, so later calls skip the prompt whichever button is
     * pressed, even if the dialog is cancelled. Example: on a first run with notifications off the
     * dialog shows and the flag is stored; on the next run dontAskAgain is true and nothing
     * appears.
     */
    fun checkNotificationPermission(context: Activity) {
        val p = AppConstants.PrefKeys
        val alreadyAsked = PrefUtils.getPrefBoolean(context, p.notificationAskedKey, true, p.sharedPrefName)
        val dontAskAgain = PrefUtils.getPrefBoolean(context, p.notificationPromptKey, false, p.sharedPrefName)

        if (!areNotificationsEnabled(context) && alreadyAsked && !dontAskAgain) {

            PrefUtils.setPrefBoolean(
                context,
                p.notificationPromptKey,
                true,
                p.sharedPrefName
            )

            val builder = AlertDialog.Builder(context)
            val titleText = context.resources.getString(R.string.app_name)
            val foregroundSpan = ForegroundColorSpan(context.resources.getColor(R.color.colorPrimary))
            val spannable = SpannableStringBuilder(titleText)
            spannable.setSpan(
                foregroundSpan,
                0,
                titleText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setTitle(spannable)
            builder.setMessage(context.resources.getString(R.string.change_notification_setting))

            builder.setPositiveButton(context.resources.getString(R.string.yes))
            { di, which ->

                openNotificationSettings(context,di,which)
            }
            builder.setNegativeButton(context.resources.getString(R.string.no))
            { di, which ->
                saveNotificationDismissed(context,di,which)
            }

            val dialog: Dialog = builder.create()
            dialog.show()

        }
    }

    /**
     * True unless the user has blocked this app's notifications, as reported by
     * NotificationManagerCompat.
     */
    fun areNotificationsEnabled(context: Context): Boolean {
        return NotificationManagerCompat.from(context).areNotificationsEnabled()
    }

    /**
     * Builds the loader for the first native slot and asks for up to five ads in one loadAds call;
     * each ad arrives through addNativeAd. The context must be an Activity, or the cast throws.
     * Search_Activity gets its own ad unit and every other activity gets the listing unit. The new
     * loader replaces any earlier one in p.adLoader, which the second and third loaders also
     * write.
     */
    fun loadNativeAdOne(context: Context) {
            val adUnitIdRes = when (context as Activity) {
                is Search_Activity -> R.string.banner_search_article_listing_adUnitId_1
                else -> R.string.banner_article_listing_adUnitId_1
            }
            val p = AppConstants.PrefKeys
            p.adLoader = AdLoader.Builder(context, context.getString(adUnitIdRes))
                .forNativeAd { unifiedNativeAd ->
                    addNativeAd(unifiedNativeAd)
                }
                .withAdListener(object : AdListener() {
                    // A failed load is only logged; no new request is made here.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.d("dsasda", "sdasd")
                        Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.")
                        p.adLoader!!.isLoading
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder().build()
                )
                .build()
            val adRequest = AdRequest.Builder().build()
            p.adLoader!!.loadAds(adRequest, 5)

    }
    /**
     * Same flow as loadNativeAdOne for the second slot, but the ad unit id is read first so that
     * onSecondAdLoaded can log it; ads go to nativeAdsTwo and no listener is called.
     */
    fun loadNativeAdTwo(context: Context) {
        var adUnitId = ""
        val adUnitIdRes = when (context as Activity) {
            is Search_Activity -> R.string.banner_search_article_listing_adUnitId_2
            else -> R.string.banner_article_listing_adUnitId_2
        }
        adUnitId =
            context.getString(adUnitIdRes)
        val p = AppConstants.PrefKeys
        p.adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { unifiedNativeAd ->
                onSecondAdLoaded(adUnitId, unifiedNativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("dsasda", "sdasd")
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.")
                    p.adLoader!!.isLoading
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder().build()
            )
            .build()
        val adRequest = AdRequest.Builder().build()
        p.adLoader!!.loadAds(adRequest, 5)
    }
    /**
     * Third-slot counterpart of loadNativeAdTwo: it fills nativeAdsThree through onThirdAdLoaded,
     * using the search or listing unit id ending in 3.
     */
    fun loadNativeAdThree(context: Context) {
        var adUnitId = ""
        val adUnitIdRes = when (context as Activity) {
            is Search_Activity -> R.string.banner_search_article_listing_adUnitId_3
            else -> R.string.banner_article_listing_adUnitId_3
        }
        adUnitId =
            context.getString(adUnitIdRes)
        val p = AppConstants.PrefKeys
        p.adLoader = AdLoader.Builder(context, adUnitId)
            .forNativeAd { unifiedNativeAd ->
                onThirdAdLoaded(adUnitId, unifiedNativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d("dsasda", "sdasd")
                    Log.e("MainActivity", "The previous native ad failed to load. Attempting to load another.")
                    p.adLoader!!.isLoading
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder().build()
            )
            .build()
        val adRequest = AdRequest.Builder().build()
        p.adLoader!!.loadAds(adRequest, 5)
    }

    /**
     * Set while a device-info request is in flight and cleared in onComplete or onError. It lives
     * only in memory, so a new process starts with it false.
     */
    private var tokenUpdating: Boolean = false
    /**
     * Sends the push token to the server only when the token or the app version has changed since
     * the last success. The old token, new token and stored version come from the defaultPrefName
     * file, and if neither has changed it returns without a request. Example: with old "A", new
     * "B" and the version unchanged, a request is posted; on okCode the old key becomes "B" and
     * the next call returns early. A non-OK response stores nothing, so the next call sends again.
     */
    fun syncDeviceTokens(context: Context){
        if(tokenUpdating) return
        val p = AppConstants.PrefKeys
        val oldToken = PrefUtils.getPrefString(
            context,
            p.tokenOldKey,
            p.defaultPrefName
        )
        val newToken = PrefUtils.getPrefString(
            context,
            p.tokenNewKey,
            p.defaultPrefName
        )
        Log.e("<-- 200 OLD_NEW_TOKEN","${oldToken},${newToken}")
        val appVersionName = getAppVersionName(context)
        val storedAppVersion = PrefUtils.getPrefString(context, p.tokenAppVersionKey, p.defaultPrefName)

        if(oldToken == newToken && appVersionName == storedAppVersion) return
        else{
            // This flag drops further calls until the request ends (onComplete or onError).
            tokenUpdating = true
            // The form carries these values under keys from AppConstants.CategoryState: the new
            // token (read again from prefs), the app id value, the Android ID, the version name
            // and a fixed app value.
            val formBody = FormBody.Builder()

                // Add parameters to the request body
                .add(
                    AppConstants.CategoryState.pushTokenKey,
                    PrefUtils.getPrefString(
                        context,
                        p.tokenNewKey,
                        p.defaultPrefName
                    )
                )
                .add(AppConstants.CategoryState.deviceKey, p.appIdValue)
                .add(AppConstants.CategoryState.androidIdKey, getAndroidId(context))
                .add(AppConstants.CategoryState.appVersionKey, appVersionName)
                .add(AppConstants.CategoryState.appKey, AppConstants.CategoryState.appValue)
                .build()

            // Built here when no screen has built it yet (a token that reaches the push service).
            val mService = AppController.getApiService() ?: AppController.createApiService(context)
            mService.saveDeviceInfo(
                AppConfig.saveDeviceInfoPath, formBody)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : DisposableObserver<Response<ResponseBody>>(){
                    override fun onComplete() {
                        tokenUpdating = false
                    }

                    override fun onError(e: Throwable) {
                        tokenUpdating = false
                    }

                    // Only an okCode response updates prefs. The version is stored only if it
                    // differed at call time. The old-token key gets the new-token key read again
                    // at response time, not the newToken value read at the start.
                    override fun onNext(res: Response<ResponseBody>) {
                        try {
                            if (res.code() == AppConstants.HttpCodes.okCode) {
                                if(appVersionName != storedAppVersion){
                                    PrefUtils.setPrefString(
                                        context,
                                        p.tokenAppVersionKey,
                                        appVersionName,
                                        p.defaultPrefName
                                    )
                                }
                                if(oldToken != newToken){
                                    PrefUtils.setPrefString(
                                        context,
                                        p.tokenOldKey,
                                        PrefUtils.getPrefString(
                                            context,
                                            p.tokenNewKey,
                                            p.defaultPrefName
                                        ),
                                        p.defaultPrefName
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }


                })
        }
    }
    /**
     * A string containing "http" anywhere is fetched as a URL; anything else is read as a file
     * path. Null gives null, and data BitmapFactory cannot decode also gives null. Network errors
     * propagate as IOException, which saveImageInBackground catches. The call blocks, so it
     * belongs off the main thread.
     */
    @Throws(IOException::class)
    fun loadBitmap(selectedEpaperImage: String?): Bitmap? {
        return selectedEpaperImage?.let {
            if (it.contains("http")) {
                val url = URL(it)
                // use closes the connection's stream after decoding, including when decoding
                // throws.
                url.openConnection().getInputStream().use { stream -> BitmapFactory.decodeStream(stream) }
            } else {
                BitmapFactory.decodeFile(it)
            }
        }
    }
    /**
     * Parses dateString with the given pattern in UTC and prints it as dd-MM-yyyy. The output
     * formatters use the device's default time zone, so the printed day follows local time. A
     * string that does not match the pattern makes parse throw ParseException.
     */
    fun formatDateDashed(dateString: String,inputFormat: String): String {
        val inputFormat = java.text.SimpleDateFormat(inputFormat)
        inputFormat.timeZone = java.util.TimeZone.getTimeZone("UTC")
        val date = inputFormat.parse(dateString)

        val dayFormat = java.text.SimpleDateFormat("dd")
        val monthFormat = java.text.SimpleDateFormat("MM")
        val yearFormat = java.text.SimpleDateFormat("yyyy")

        return "${dayFormat.format(date)}-${monthFormat.format(date)}-${yearFormat.format(date)}"
    }

    /**
     * Parses the same way as formatDateDashed, but prints day, full month name in the default
     * locale, a comma and the year, with no space after the comma.
     */
    fun formatDateLong(dateString: String,inputFormat: String): String {
        val inputFormat = java.text.SimpleDateFormat(inputFormat)
        inputFormat.timeZone = java.util.TimeZone.getTimeZone("UTC")
        val date = inputFormat.parse(dateString)

        val dayFormat = java.text.SimpleDateFormat("dd")
        val monthFormat = java.text.SimpleDateFormat("MMMM")
        val yearFormat = java.text.SimpleDateFormat("yyyy")

        return "${dayFormat.format(date)} ${monthFormat.format(date)},${yearFormat.format(date)}"
    }
    /**
     * Turns a UTC timestamp with milliseconds and a literal Z into relative text. Elapsed seconds
     * are divided as floats into minutes, hours, days, 30-day months and 365-day years, and the
     * first matching band wins. Example: 10800 seconds is 180 minutes (over 89) and 3 hours (at
     * most 21), so it gives "3 hours ago". 100 days is 3.33 months, which rounds to "3 months
     * ago". Under one second, or a time in the future, gives an empty string.
     */
    fun formatTimeAgo(serverDate: String, isDateFromServer: Boolean): String {

        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val serverTime = dateFormat.parse(serverDate)
        // Round-trip the parsed date through the device time zone
        val localFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        val parsedDate = localFormat.parse(localFormat.format(serverTime))
        val second = ((Calendar.getInstance().timeInMillis - parsedDate.time) / 1000).toFloat()
        val minutes = second / 60
        val hours = minutes / 60
        val days = hours / 24
        val months = days / 30
        val years = days / 365
        return if (second in 1.0f..44.0f) {
            "a few seconds ago"
        } else if (second in 45.0f..89.0f) {
            "a minute ago"
        } else if (second > 89 && minutes <= 44) {
            "${minutes.roundToInt()} minutes ago"
        } else if (minutes > 44 && minutes <= 89) {
            "an hour ago"
        } else if (minutes > 89 && hours <= 21) {
            "${hours.roundToInt()} hours ago"
        } else if (hours > 21 && hours <= 35) {
            "a day ago"
        } else if (hours > 35 && days <= 25) {
            "${days.roundToInt()} days ago"
        } else if (days > 25 && days <= 45) {
            "a month ago"
        } else if (days > 45 && days <= 319) {
            "${months.roundToInt()} months ago"
        } else if (days > 319 && days <= 547) {
            "a year ago"
        } else if (days > 547) {
            "${years.roundToInt()} years ago"
        } else {
            ""
        }
    }
    /**
     * A bundle passed by the caller is used as is and changed in place. Otherwise a new bundle
     * gets a screen_name with spaces and hyphens turned into underscores and lowercased, so "Top
     * Stories - Home" becomes "top_stories___home". The app instance id is put under both
     * analytics key names, and every key is logged before the event is sent.
     */
    fun logAnalyticsEvent(analytics: FirebaseAnalytics, bundle: Bundle?, key: String,screenName: String,analyticsAppInstanceId: String){
        val eventBundle = bundle ?: Bundle().apply {
            val screenName = screenName.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
            putString("screen_name",screenName)
        }
        eventBundle.putString(AppConstants.AnalyticsKeys.appInstanceIdKey,analyticsAppInstanceId)
        eventBundle.putString(AppConstants.AnalyticsKeys.appInstanceIdAltKey,analyticsAppInstanceId)
        val bundleString = eventBundle.keySet().joinToString { "$it: ${eventBundle.get(it)}"}
        Log.e("FIREBASE_LOGS", "$key,$bundleString")
        analytics.logEvent(key,eventBundle)
    }
    /**
     * Does nothing when the API service has not been created yet, unlike syncDeviceTokens, which
     * builds it. The observer from createAppDataCallback receives the response on the main thread.
     */
    fun fetchAppData(context: Context) {
        val mApiService = AppController.getApiService()
        if(mApiService == null) return
        mApiService.getAppData(AppConstants.AppDataPaths.appDataPath)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createAppDataCallback(context))
    }
    /**
     * Builds the observer for fetchAppData and registers it with AdClickTracker before returning
     * it. On okCode the body is read as UTF-8, and JSONTokener looks at the first value. Data is
     * saved through saveAppData only when the top level is a JSON object and its data part is not
     * null. Gson parses before that check; a parse error, a null body or any other exception is
     * caught and printed, and the saved data stays as it was.
     */
    private fun createAppDataCallback(context: Context) : DisposableObserver<Response<ResponseBody>> {
        val appDataCallback = object : DisposableObserver<Response<ResponseBody>>(){
            override fun onComplete() {

            }

            override fun onError(e: Throwable) {
                Log.e("onError", "============================================")
            }

            override fun onNext(responseBodyResponse: Response<ResponseBody>) {
                Log.e(AppConstants.PrefKeys.LOG_TAG, AppConstants.PrefKeys.LOG_MESSAGE)
                try {
                    if (responseBodyResponse.code() == AppConstants.HttpCodes.okCode) {

                        val response = String(responseBodyResponse.body()!!.bytes(), Charsets.UTF_8)
                        var data = JSONTokener(response)
                        val json = data.nextValue()
                        if (json != null) {
                            val receivedData = Gson().fromJson(response, AdvertiseModel::class.java)
                            if (json is JSONObject) {
                                receivedData.getData()?.let {
                                    AppConstants.PrefKeys.saveAppData(it)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return appDataCallback.apply { 
            AdClickTracker.register(this)
        }
    }

    /**
     * Reads versionName from this package's PackageInfo. syncDeviceTokens compares it with the
     * stored version and sends it with the token.
     */
    fun getAppVersionName(context: Context): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        return packageInfo.versionName
    }
    /**
     * Returns Settings.Secure.ANDROID_ID, which syncDeviceTokens sends with the token;
     * SuppressLint silences the lint warning about hardware ids.
     */
    @SuppressLint("HardwareIds")
    fun getAndroidId(context: Context): String {
        return android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)
    }
    private fun onMediaScanned(path: String?, uri: Uri?) {}
    /**
     * Compares a fully qualified class name, ignoring case, with the base activity of each of this
     * app's tasks; a task with no base activity does not match. Example:
     * "com.lanlatec.mobile.activity.Search_Activity" matches a task whose base is that screen.
     */
    fun isActivityRunning(activityClass: String, context: Context): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val tasks: List<ActivityManager.AppTask> = activityManager.appTasks

        for (task in tasks) {
            if (activityClass.equals(task.taskInfo.baseActivity?.className, ignoreCase = true))
                return true
        }

        return false
    }
    /**
     * True when any process with IMPORTANCE_FOREGROUND lists this package, and false when the
     * process list is null. The loop keeps scanning after a match, which does not change the
     * result.
     */
    fun isAppInForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var foreground = false
        val runningProcess = manager.runningAppProcesses ?: return foreground
        for (processInfo in runningProcess) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (activeProcess in processInfo.pkgList!!) {
                    if (activeProcess == context.packageName) {
                        foreground = true
                    }
                }
            }
        }
        return foreground
    }
    /**
     * True whenever the system reports an active network, without checking whether it is
     * connected.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetworkInfo = connectivityManager.activeNetworkInfo

        // if network connected
        return activeNetworkInfo != null
    }
    /**
     * Writes the bitmap as a quality-100 JPEG to imageDirectoryPath plus fileName plus ".jpg", so
     * the directory path must end with a separator. Missing directories are created and an
     * existing file of that name is replaced. Returns false when opening or writing the stream
     * throws. Otherwise it asks the media scanner to index the file so galleries can list it, and
     * returns true without waiting for the scan.
     */
    fun saveBitmapToFile(activity: Activity, imageDirectoryPath: String, bitmap: Bitmap?, fileName: String): Boolean {
        val dest = File(imageDirectoryPath)
        val file =  File("$imageDirectoryPath$fileName.jpg")

        if(!dest.exists()){
            dest.mkdirs()
        }

        if (imageDirectoryPath.contains("CroppedImages")) deleteRecursively(dest)

        if (file.exists()) {
            file.delete()
        }
        try {
            FileOutputStream(file.absoluteFile).use { out ->
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(
            activity,
            arrayOf(file.absolutePath),
            null
        ) { path: String?, uri: Uri? -> onMediaScanned(path, uri) }
        return true
    }
    /**
     * Deletes children before the directory itself, since File.delete cannot remove a directory
     * that still has entries; a plain file is deleted directly.
     */
    fun deleteRecursively(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory)
            for (child in fileOrDirectory.listFiles())
                deleteRecursively(child)

        fileOrDirectory.delete()
    }
    /**
     * Writes the bitmap to one fixed name in the app cache, overwriting the previous image, and
     * returns a content URI for it. The URI comes from the FileProvider whose authority is the
     * package name plus ".provider", which has to match the provider declared for the app. A null
     * context throws at the !!.
     */
    fun saveBitmapToCache(context: Context?, inImage: Bitmap): Uri? {
        val cachePath = File(context!!.cacheDir, "GS_EPaper.jpeg")

        try {
            FileOutputStream(cachePath).use { stream ->
                inImage.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            }
        } catch (e: IOException) {
        }
        return FileProvider.getUriForFile(
            context,
            context.packageName + ".provider",
            cachePath
        )

    }

    /**
     * Lets an activity compare the request code in onActivityResult with the one shareImage used.
     */
    fun getShareRequestCode(): Int {
        return shareRequestCode
    }

    /**
     * Chooses by SDK level: 33 (TIRAMISU) and above get READ_MEDIA_IMAGES, older versions get
     * write and read external storage.
     */
    fun getRequiredPermissions(): List<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mediaPermissions.toList()
        else
            storagePermissions.toList()
    }

}
