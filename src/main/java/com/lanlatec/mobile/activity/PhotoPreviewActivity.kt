/*
 * Shows a full-screen, zoomable photo whose URL comes from the launching intent. Tapping the photo
 * container builds a share link from the base URL stored in preferences and the slugs held in
 * AppConstants.CategoryState, then opens the system share chooser. onCreate has to set the content
 * view before loadImage runs, because loadImage looks up the PhotoView in that layout.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.ads.AppConstants
import app.ads.MessageHelper
import app.ads.PrefUtils
import app.config.AppConfig
import app.ui.ViewIds
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.lanlatec.R
import java.net.URLEncoder

class PhotoPreviewActivity : AppCompatActivity() {
    private var shareText =""
    private fun shareArticle(view: View) {
        try {
            // The link is reset on every tap, so a failed build never reuses a link from an
            // earlier share.
            shareText = ""
            // Without a current slug there is no article to link to, so a not-found message is
            // shown instead of the chooser.
            if (!TextUtils.isEmpty(AppConstants.CategoryState.currentSlug)) {
                // Share link: base URL, news path, optional sub-slug, then the encoded slug
                shareText =
                    if (!TextUtils.isEmpty(AppConstants.CategoryState.subSlug) &&
                        !AppConstants.CategoryState.subSlug.equals("null", ignoreCase = true)
                    ) {
                        // The literal text "null", in any case, counts as no sub-slug. URLEncoder
                        // applies form encoding, so a slug "my story" becomes "my+story".
                        PrefUtils.getString( this, AppConstants.PrefKeys.prefKey, AppConstants.PrefKeys.defaultValue) + AppConfig.newsPath +
                                AppConstants.CategoryState.subSlug + AppConfig.slash + URLEncoder.encode(
                                AppConstants.CategoryState.currentSlug,
                            "UTF-8"
                        )
                    } else {
                        // This is the same link without the sub-slug segment and its trailing
                        // slash.
                        PrefUtils.getString(
                            this,
                            AppConstants.PrefKeys.prefKey,
                            AppConstants.PrefKeys.defaultValue
                        ) + AppConfig.newsPath +
                                URLEncoder.encode(
                                    AppConstants.CategoryState.currentSlug,
                                    "UTF-8"
                                )
                    }
                sendShareIntent(shareText)
            } else {
                MessageHelper.MessageDisplayer.show(this, getString(R.string.share_artcile_not_found))
            }
        } catch (e: Exception) {
            // Any exception raised while building or sending the link is logged and swallowed, so
            // the tap then has no further effect.
            Log.e("Exception", e.message.toString())
        }
    }
    private fun loadImage() {
        // Kotlin turns a missing "image" extra into the text "null". Every '#' is removed from the
        // URL before loading, and big_image is shown until the load finishes.
        Glide.with(this).load(intent.getStringExtra("image").toString().replace("#",""))
            .placeholder(R.mipmap.big_image)
                .into(findViewById<PhotoView>(ViewIds.photoView));
    }

    private fun sendShareIntent(shareLink: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = resources.getString(R.string.text_plain)
        intent.putExtra(Intent.EXTRA_TEXT, shareLink)
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.checkout_this)
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The chooser lets the user pick the target app, and the subject extra reaches apps that
        // accept one.
        startActivity(Intent.createChooser(intent, getString(R.string.share_news_via)))
        val parameters = HashMap<String?, String>()
        parameters[AppConstants.CategoryState.categoryKey] = shareLink
        Log.e("shareA", shareLink)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen bounds, so the photo can
        // fill the display edge to edge.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        setContentView(R.layout.activity_photo_preview)
        // A tap anywhere in the container shares the current article; it does not close the
        // preview.
        findViewById<FrameLayout>(ViewIds.photoContainer).setOnClickListener{ v->shareArticle(v) }
        loadImage();
    }
}
