/*
 * Lets the user crop one e-paper page image, then share or download the result, with analytics
 * events and an ad shown after cropping. onCreate inflates the layout, and initView reads the page
 * extras and loads the image URL with Glide into the crop view, caching it as a URI. The Done
 * click crops from that URI, writes a JPEG to app external files, and swaps the crop UI for the
 * result view, the share button and ads. imagePath and shareBitmap stay null until a crop
 * succeeds, so the download icon, download and share do nothing before then. fromExternalShare is
 * set in onStop and kept across recreation, so returning from the share chooser closes the screen.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.ui2.HomeActivity2
import com.bumptech.glide.Glide
import com.lanlatec.R
import com.isseiaoki.simplecropview.CropImageView
import app.config.AppConfig
import app.binding.EPaperInitCropBinding
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlinx.coroutines.launch
import app.model.EpaperCropScreenItem
import com.isseiaoki.simplecropview.callback.CropCallback
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.ads.AppUtils
import utils.Constants
import utils.Constants.AnalyticsKeys
import app.ads.PrefUtils

class EPaperInitCropActivity : HomeActivity2(), View.OnClickListener {
    /**
     * Zero-based index from the page number extra; analytics reports it plus one, so 0 is sent as
     * "1".
     */
    private  var pageNumber = 0
    private var pageTitle: String? = null
    private var imageUrl: String? = null

    /**
     * Path of the last cropped JPEG. It is null until cropAndSave succeeds, and initView and
     * onResume derive the download icon's visibility from whether it is empty.
     */
    private var imagePath: String? = null
    private var editionDate: String? = null
    /**
     * Set true by every onStop and saved in onSaveInstanceState. onActivityResult uses it to tell
     * that the activity really left the foreground for the share chooser, then resets it.
     */
    private var fromExternalShare = false
    /**
     * Preference string read in initView and passed to every analytics call in this class.
     */
    private var prefString = ""
    private val shareRequestCode = 1
    /**
     * Filled by loadAds from the first crop-screen ad entry; it stays empty when that entry has no
     * link.
     */
    private var adLink = ""
    private var customAdDataItem: EpaperCropScreenItem? = null
    private lateinit var binding: EPaperInitCropBinding
    /**
     * Bitmap decoded back from the saved JPEG; the share click does nothing while it is null.
     */
    private var shareBitmap: Bitmap? = null
    /**
     * Cache URI of the full downloaded page, used as the source for the crop.
     */
    private var savedImageUri: Uri? = null

    /**
     * Builds the bundle with the item type and, when the ad has a title, a key-safe version of it.
     * The title is cut to its first 100 characters, lowercased, and has spaces and hyphens turned
     * into underscores, so "Big Sale - Now" becomes "big_sale___now".
     */
    private fun sendAdEvent(item: EpaperCropScreenItem, event: String) {
        val analyticsBundle = Bundle().apply {
            putString(
                AnalyticsKeys.itemTypeKey(),
                AnalyticsKeys.defaultValue()
            )
            item.title?.also {
                putString(
                    AnalyticsKeys.adTitleKey(),
                    (if (it.length > 100) it.substring(
                        0,
                        100
                    ) else it).lowercase(
                        Locale.ROOT
                    ).replace(" ", "_")
                        .replace("-", "_").lowercase()
                )
            }
        }

        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            analyticsBundle,
            event,
            "",
            prefString
        )
    }
    /**
     * Logs a download or share event. The page title is normalized the same way but without the
     * length cut, and the page number is sent one-based. The edition date is reordered from
     * year-month-day to day-month-year, or a default is used when it is missing.
     */
    private fun logCropEvent(eventName:String) {
        val analyticsBundle = Bundle().apply {
            pageTitle?.let {
                putString(
                    AnalyticsKeys.pageTitleKey(),
                    it.replace(" ", "_")
                        .replace("-", "_").lowercase()
                )
            }
            putString(AnalyticsKeys.pageNumberKey(), (pageNumber+1).toString())
            val formattedDate = if (editionDate.isNullOrEmpty()) {
                AnalyticsKeys.defaultDate()
            } else {
                PrefUtils.convertDateFormat(editionDate, "yyyy-MM-dd", "dd-MM-yyyy")
            }
            putString(AnalyticsKeys.editionDateKey(), formattedDate)
            putString(
                AnalyticsKeys.itemTypeKey(),
                AnalyticsKeys.defaultValue()
            )
            putString(
                AnalyticsKeys.sourceKey(),
                AnalyticsKeys.sourceValue()
            )
        }

        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            analyticsBundle,
            eventName,
            "",
            prefString
        )
    }
    /**
     * Crops the current frame of cropImageView using savedImageUri as the source, which stays null
     * until the Glide load in initView finishes. On success the screen switches to the result: the
     * crop view and its controls hide, and the final image, ad area and share button show.
     */
    private fun cropAndSave(savedImageUri: Uri?) {
        binding.cropImageView.crop(savedImageUri)
            .execute(
                object : CropCallback {
                    override fun onSuccess(bitmap: Bitmap?) {
                        bitmap?.let {
                            // The millisecond timestamp keeps each crop in its own file; the name
                            // has no extension, though the content is JPEG at quality 100.
                            val fileName = "croppedImage_${System.currentTimeMillis()}"
                            val file = File(getExternalFilesDir("Image_Cropped")?.absolutePath, fileName)
                            try {
                                // Save bitmap to file
                                FileOutputStream(file).use { outputStream ->
                                    it.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                                    outputStream.flush()
                                }

                                // Decoding the written file makes the preview, the share bitmap
                                // and the cached bitmap match exactly what was saved to disk.
                                val localBitmap = BitmapFactory.decodeFile(file.absolutePath)
                                Constants.CategoryState.cacheBitmap(localBitmap)
                                // Setting imagePath is what lets setDownloadIconState and onResume
                                // show the download icon, and the download click needs it to do
                                // anything.
                                imagePath = file.absolutePath

                                binding.apply {
                                    finalImageView.visibility = View.VISIBLE
                                    relAdView.visibility = View.VISIBLE
                                    cropImageView.visibility = View.GONE
                                    shareBitmap = localBitmap
                                    finalImageView.setImageBitmap(localBitmap)
                                    // loadAds runs only after a successful crop, so no ad shows
                                    // while cropping.
                                    loadAds()
                                    btnShare.visibility = View.VISIBLE
                                    btnDone.visibility = View.GONE
                                    btnCancel.visibility = View.GONE
                                    bottomBar.visibility = View.GONE
                                }
                                setDownloadIconState(Constants.loadedState())

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // Crop errors are only logged; the crop UI stays in place so the user can try
                    // again.
                    override fun onError(e: Throwable?) {
                        Log.e("ERRORORRR", e?.message.toString())
                    }
                }
            )
    }

    /**
     * Time of the last accepted download click, in elapsedRealtime milliseconds; the starting 0
     * lets the first click through.
     */
    private var lastClickTime = 0L

    /**
     * Needs binding to be assigned first, as onCreate does.
     */
    private fun initView() {
            prefString = PrefUtils.getPrefString(
                this,
                Constants.prefKey(),
                Constants.PREF_FILE_NAME
            )
            intent.extras?.let {
                pageTitle = it.getString(Constants.ExtraKeys.pageTitleExtra())
                imageUrl = it.getString(Constants.ExtraKeys.imageUrlExtra())
                editionDate = it.getString(Constants.ExtraKeys.editionDateExtra())
                pageNumber = it.getInt(Constants.ExtraKeys.pageNumberExtra())

            }
            // imagePath is still null during first setup, so this hides the download icon until a
            // crop succeeds.
            val state = if (imagePath.isNullOrEmpty()) {
                "init"
            } else {
                Constants.loadedState()
            }
            setDownloadIconState(state)

        // The placeholder shows at once and the Glide load replaces it.
        binding.cropImageView.setImageResource(R.mipmap.big_image)
        lifecycleScope.launch {
            // Load the image URL into cropImageView
            imageUrl?.let { url ->
                Glide.with(this@EPaperInitCropActivity)
                    .asBitmap()
                    .load(url)
                    .placeholder(R.mipmap.big_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The page is written to cache, and its URI becomes the crop source
                            // for the Done click. It is also handed to CategoryState and then
                            // displayed for cropping.
                            savedImageUri = AppUtils.saveBitmapToCache(this@EPaperInitCropActivity,resource)
                            Constants.CategoryState.cacheBitmap(resource)
                            Log.d("Size ", "width :${resource.width} height :${resource.height}")
                            binding.cropImageView.setImageBitmap(resource)



                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }


                    })
            }

        }

        // Set initial crop mode
        binding.cropImageView.setCropMode(CropImageView.CropMode.FREE)

        // Each listed view routes to onClick, which dispatches by view id.
        binding.crop1x1Layout.setOnClickListener(this)
        binding.crop16x9Layout.setOnClickListener(this)
        binding.crop4x3Layout.setOnClickListener(this)
        binding.cropFreeLayout.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)
        binding.btnDone.setOnClickListener(this)
        binding.btnShare.setOnClickListener(this)
        binding.backIcon.setOnClickListener(this)
        binding.downloadIcon.setOnClickListener(this)
        binding.imgAdView.setOnClickListener(this)
    }
    /**
     * Uses only the first crop-screen ad. When the list has entries, its image from staticBaseUrl
     * is shown in imgAdView, its link and item are kept for the click, and an ad-view event is
     * sent. An empty list shows a banner in relAdView instead. A null config or list leaves both
     * views as they are.
     */
    private fun loadAds() {
        val adsItem = Constants.adHomeItem()
        adsItem?.epaperCropScreen?.also {
            if (it.size > 0) {
                binding.relAdView.visibility = View.GONE
                Glide.with(this@EPaperInitCropActivity)
                    .load(
                        AppConfig.staticBaseUrl + it[0].image
                    )
                    .into(binding.imgAdView)
                it[0].adLink?.let { link -> adLink = link }
                customAdDataItem = it[0]
                sendAdEvent(it[0], Constants.AnalyticsKeys.adViewEventName())
                binding.imgAdView.visibility = View.VISIBLE
            } else {

                binding.relAdView.visibility = View.VISIBLE
                binding.imgAdView.visibility = View.GONE
                AppUtils.addBannerAd(
                    this, binding.relAdView, resources.getString(R.string.banner_epaper_crop_adUnitId)
                )
            }
        }
    }

    /**
     * Any state other than "init" shows the icon; INVISIBLE keeps its layout space while it is
     * hidden.
     */
    private fun setDownloadIconState(state: String) {
        if (state == "init") {
            binding.downloadIcon.visibility = View.INVISIBLE

        } else {
            binding.downloadIcon.visibility = View.VISIBLE

        }
    }

    /**
     * Runs whenever the activity leaves the foreground, including while the share chooser or the
     * target app is in front.
     */
    override fun onStop() {
        super.onStop()
        fromExternalShare = true
        Log.e("Riva_onStop", "onStop")
    }



    /**
     * Grants read and write on the URI to each app found for the chooser intent, as well as
     * setting the read flag on the intent. It then opens the chooser for a result so
     * onActivityResult can close this screen afterward. A null URI does nothing.
     */
    private fun shareImage(uri: Uri?) {
        uri?.let {
            val shareIntent = Intent().apply {
                action = Intent.ACTION_SEND
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                putExtra(Intent.EXTRA_STREAM, it)
                type = "image/*"
            }
            val chooserIntent = Intent.createChooser(shareIntent, "Share File")
            val resInfoList = packageManager.queryIntentActivities(
                chooserIntent,
                PackageManager.MATCH_DEFAULT_ONLY
            )

            resInfoList.forEach { resolveInfo ->
                val packageName = resolveInfo.activityInfo.packageName
                grantUriPermission(
                    packageName,
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }
            startActivityForResult(chooserIntent, shareRequestCode)

        }
    }

    /**
     * Closing only when fromExternalShare is set means a result that arrives without the activity
     * having stopped leaves the crop screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("Riva_OnAcvtivityResult", "$requestCode,$resultCode,$data")
        if (requestCode == shareRequestCode && fromExternalShare) {
            onBackPressed()
            fromExternalShare = false
        }

    }

    /**
     * Records the back press in prefs and returns RESULT_OK with a fixed extra. finish is called
     * directly instead of the superclass handler. Cancel, back and a finished share all end here.
     */
    override fun onBackPressed() {
        PrefUtils.storeInPrefs(
            this,
            AnalyticsKeys.backPressKey(),
            AnalyticsKeys.defaultValue(),
            Constants.PREF_FILE_NAME
        )

        Log.e("Riva_Crop_backpress", "called")
        Intent().apply {
            putExtra("editTextValue", "value_here")
        }.also { intent ->
            setResult(RESULT_OK, intent)
        }

        finish()


    }

    /**
     * Dispatches by view id. Ratio ids change the crop frame and the done id crops. The ad id logs
     * a click and opens adLink, and the download id saves imagePath through the storage-permission
     * helper. The share id writes shareBitmap to cache and shares it, and cancel or back close the
     * screen.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.llCrop1_1 -> binding.cropImageView.setCropMode(CropImageView.CropMode.SQUARE)
            R.id.llCrop16_9 -> binding.cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9)
            R.id.llCrop4_3 -> binding.cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3)
            R.id.llCropFree -> binding.cropImageView.setCropMode(CropImageView.CropMode.FREE)
            R.id.btnDone -> {
                cropAndSave(savedImageUri)
            }
            R.id.imgAdView -> {
                // Any failure opening the ad link, such as no app handling it, is caught and
                // printed.
                try {
                    customAdDataItem?.let {
                        sendAdEvent(
                            it, Constants.AnalyticsKeys.adClickEventName()
                        )
                    }
                    startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(adLink))
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.imgDownload -> {
                // Prevent multiple clicks within 1 second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return  // Ignore rapid clicks
                }

                // Only accepted clicks update the timestamp. With clicks at 10,000, 10,400 and
                // 11,100 ms, the second is dropped (400 ms) and the third passes (1,100 ms after
                // the first).
                lastClickTime = SystemClock.elapsedRealtime()
                // The download event is logged even when imagePath is null and nothing is saved.
                logCropEvent(AnalyticsKeys.downloadEventName())
                imagePath?.let {
                    Log.e("Riva_Crop_Download", it)
                    AppUtils.requestStoragePermissionAndSave(
                        this, it, binding.loadingProgress
                    )

                }

            }

            R.id.btnShare -> {
                // Save the cropped bitmap to the cache and share it
                shareBitmap?.let { finalBitmap ->
                    logCropEvent(AnalyticsKeys.shareEventName())
                    // The share goes through a URI from saveBitmapToCache rather than the file at
                    // imagePath.
                    val uri = AppUtils.saveBitmapToCache(this@EPaperInitCropActivity, finalBitmap)
                    shareImage(uri)
                }
            }

            R.id.btnCancel -> {
                onBackPressed()

            }

            R.id.imgBack -> {
                onBackPressed()
            }

        }
    }

    /**
     * binding must be assigned before initView, which uses it throughout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EPaperInitCropBinding.inflate(layoutInflater)
        setContentView(binding.root)


        initView()

    }

    /**
     * Restores the flag saved in onSaveInstanceState under the same key, so a recreated activity
     * still closes when the share result arrives.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        fromExternalShare = savedInstanceState.getBoolean("isFromExternaShare")
        Log.e("Riva_EPaper_CROP_restore", fromExternalShare.toString())
    }

    /**
     * Logs a resume event and re-derives the download icon from imagePath each time the screen
     * returns.
     */
    override fun onResume() {
        super.onResume()
        Log.e("Riva_Epaper_crop", "OnResumeCalled")
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics,
            null,
            AnalyticsKeys.resumeEventName(),
            AnalyticsKeys.defaultValue(),
            prefString
        )


        val state = if (imagePath.isNullOrEmpty()) {
            "init"
        } else {
            Constants.loadedState()
        }
        setDownloadIconState(state)
    }

    /**
     * The key must match the one read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean("isFromExternaShare", fromExternalShare)


    }


}
