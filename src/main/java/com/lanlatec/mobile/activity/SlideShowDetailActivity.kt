/*
 * Shows one slide show as a full-size image pager above a horizontal thumbnail strip, with a title
 * and description for the current slide. Both views share the single `slides` list through two
 * `SlideAdapter` instances. The content id, url path and 1-based start slide come either from a
 * deep-link URI or from intent extras; `loadSlides` then fetches the show, and the observer fills
 * `slides` in `onNext` and switches the loader, content, no-data and offline views. Once the load
 * completes with slides, `setupPager` keeps the text in sync with the selected page and jumps to
 * the start slide.
 */
package com.lanlatec.mobile.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui2.HomeActivity2
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.lanlatec.R
import com.lanlatec.customviews.TextViewCustom
import com.wang.avi.AVLoadingIndicatorView
import app.config.AppConfig
import app.model.SlideShowResponse2
import app.api.AdClickTracker
import okhttp3.ResponseBody
import retrofit2.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import app.ui.ViewIds
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils

class SlideShowDetailActivity : HomeActivity2(){

    /**
     * Backing list for both the pager and the thumbnail adapter. It is cleared and refilled in
     * place by `onNext`, so both adapters see the same data after one notify.
     */
    private var slides = ArrayList<SlideShowResponse2.SlideShowData.SlideShowImage>()
    private var contentId = ""
    private var urlPath = ""
    /**
     * Holds a 1-based slide number as text, where "0" means no start slide. It is only ever set to
     * "0" or to the result of `toInt().toString()`, so `toInt()` on it succeeds.
     */
    private var startPosition = "0"

    /**
     * Set when the screen was opened from a URI; `onBackPressed` uses it to decide whether to
     * reopen the listing screen.
     */
    private var fromDeepLink : Boolean = false

    private fun onCloseClicked(activity: SlideShowDetailActivity, view: View) { try { activity.goBackToCategories() } catch (e: Exception) { e.printStackTrace() } }
    /**
     * Builds a link in the same shape that `parseIntentData` reads back. For example, urlPath
     * "abc", contentId "42" and pager item 2 give base + "photo_slide_show/abc/42/3", because the
     * pager index is 0-based and the link number is 1-based.
     */
    private fun onShareClicked(activity: SlideShowDetailActivity, view: View) { try { val base = PrefUtils.getPref(activity, AppConstants.PrefKeys.shareBaseKey, AppConstants.PrefKeys.shareSuffixKey); val url = base + "photo_slide_show/" + activity.urlPath + "/" + activity.contentId + "/" + (activity.findViewById<ViewPager2>(ViewIds.viewPager).currentItem + 1); activity.shareText(url) } catch (e: Exception) { e.printStackTrace() } }
    private fun onPrevClicked(activity: SlideShowDetailActivity, view: View) { activity.scrollPage(false) }
    private fun onNextClicked(activity: SlideShowDetailActivity, view: View) { activity.scrollPage(true) }
    /**
     * Reloads at once, then re-enables the retry view after the configured delay.
     */
    private fun onRefreshClicked(activity: SlideShowDetailActivity, view: View) { activity.loadSlides(); Handler().postDelayed({ enableRefreshButton(activity) }, AppConstants.PrefKeys.refreshDelayMs) }
    private fun enableRefreshButton(activity: SlideShowDetailActivity) { activity.findViewById<TextViewCustom>(ViewIds.tvRetry).isEnabled = true }

    /**
     * Sets the shared returning flag and resets the tracker before finishing the listing screen.
     * Categories is started only if it is not already running. Any failure while finishing the
     * listing instance is caught, so this screen still closes.
     */
    private fun goBackToCategories() {
        AppConstants.PrefKeys.returningToCategories = true
        AdClickTracker.reset()
        try { ListingSlideShowActivity.instance.finish() } catch (e: Exception) { e.printStackTrace() }
        if (!AppUtils.isActivityRunning("com.lanlatec.mobile.activity.CategoriesActivity", this)) {
            val intent = Intent(this, CategoriesActivity::class.java)
            startActivity(intent)
        }
        finish()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    /**
     * Runs after each load that completes with slides, so the pager already has its data when the
     * start position is restored.
     */
    private fun setupPager() {
        findViewById<ViewPager2>(ViewIds.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(value: Int) { super.onPageScrollStateChanged(value) }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { super.onPageScrolled(position, positionOffset, positionOffsetPixels) }
            // Keeps the title and description in step with the visible slide. The empty check
            // stops an index lookup on an empty list.
            override fun onPageSelected(position: Int) { super.onPageSelected(position); if (slides.isNotEmpty()) { findViewById<TextViewCustom>(ViewIds.tvTitle).text = slides[position].title; findViewById<TextViewCustom>(ViewIds.tvDescription).text = slides[position].description } }
        })
        // Posting defers the jump until the pager has processed the adapter update. Deep link
        // number 3 selects pager item 2.
        if (startPosition.toInt() > 0) findViewById<ViewPager2>(ViewIds.viewPager).post { restorePagerPosition(this) }
    }

    /**
     * If setting the item throws, the pager falls back to the first slide.
     */
    private fun restorePagerPosition(activity: SlideShowDetailActivity) { try { activity.findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(activity.startPosition.toInt() - 1) } catch (e: Exception) { activity.findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(0) } }

    private fun shareText(textToBeShared: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = resources.getString(R.string.text_plain)
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToBeShared)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.checkout_this))
        // A plain-text chooser is started so the user picks the target app. The subject and
        // chooser title come from string resources.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_news_via)))
        HashMap<String, String>().put(AppConstants.CategoryState.shareKey, textToBeShared)
        Log.e("shareA", textToBeShared)
    }

    /**
     * One class serves both views. The constructor flag fixes the view type for every position, so
     * each instance inflates only one layout.
     */
    inner class SlideAdapter(private val isViewpager: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val viewPagerViewType: Int = 0
        private val thumbnailViewType: Int = 1

        override fun getItemCount(): Int {
            return slides.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (isViewpager)
                viewPagerViewType
            else
                thumbnailViewType
        }

        /**
         * Both branches build the same image URL, staticBaseUrl + "slide_show/" + image. A null or
         * empty image name loads the bundled placeholder drawable instead. `thumbnail(.1f)` shows
         * a 10% size load first.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val slideShowImage = slides[position]

            if (holder is ViewPagerViewHolder) {
                // Check if image is available before setting the placeholder
                val img = if (!slideShowImage.image.isNullOrEmpty()) {
                    AppConfig.staticBaseUrl + "slide_show/" + slideShowImage.image
                } else {
                    ""
                }

                (if (img.isNotEmpty()) Glide.with(this@SlideShowDetailActivity).load(img)
                else Glide.with(this@SlideShowDetailActivity).load(R.mipmap.big_image))
                    .placeholder(R.mipmap.big_image).thumbnail(.1f)
                    .into(holder.itemView.findViewById<ImageView>(ViewIds.ivSlide))


            } else {
                // Check if image is available before setting the placeholder
                val img = if (!slideShowImage.image.isNullOrEmpty()) {
                    AppConfig.staticBaseUrl + "slide_show/" + slideShowImage.image
                } else {
                    ""
                }

                (if (img.isNotEmpty()) Glide.with(this@SlideShowDetailActivity).load(img)
                else Glide.with(this@SlideShowDetailActivity).load(R.mipmap.big_image))
                    .placeholder(R.mipmap.big_image).thumbnail(.1f)
                    .into(holder.itemView.findViewById<ImageView>(ViewIds.ivThumbnail))

                // Tapping a thumbnail moves the pager to that slide. `adapterPosition` is read at
                // click time, so the tap uses the holder's current position rather than the one
                // captured at bind time.
                holder.itemView.setOnClickListener { findViewById<ViewPager2>(ViewIds.viewPager).currentItem = holder.adapterPosition }
            }
        }

        /**
         * The view type is always 0 or 1 from `getItemViewType`, so one branch always assigns
         * `holder` before the non-null assertion.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            var holder: RecyclerView.ViewHolder? = null

            if (viewType == viewPagerViewType) {
                val view = layoutInflater.inflate(R.layout.raw_image_slider_viewpager, parent, false)
                holder = ViewPagerViewHolder(view)
            } else if (viewType == thumbnailViewType) {
                val view = layoutInflater.inflate(R.layout.raw_image_slider, parent, false)
                holder = ThumbnailViewHolder(view)
            }
            return holder!!
        }

        inner class ViewPagerViewHolder(v: View) : RecyclerView.ViewHolder(v)
        inner class ThumbnailViewHolder(v: View) : RecyclerView.ViewHolder(v)
    }

    /**
     * Adapters are attached here, before `loadSlides`, so `notifyDataSetChanged` in `onNext`
     * reaches both views.
     */
    private fun setupListeners() {
        findViewById<FrameLayout>(ViewIds.flBack).setOnClickListener { onCloseClicked(this, it) }
        findViewById<FrameLayout>(ViewIds.flShare).setOnClickListener { onShareClicked(this, it) }
        findViewById<ImageView>(ViewIds.ivPrevious).setOnClickListener { onPrevClicked(this, it) }
        findViewById<ImageView>(ViewIds.ivNext).setOnClickListener { onNextClicked(this, it) }
        findViewById<ViewPager2>(ViewIds.viewPager).adapter = SlideAdapter(true)
        val rvThumb = findViewById<RecyclerView>(ViewIds.rvThumbnails)
        rvThumb.layoutManager = LinearLayoutManager(rvThumb.context, LinearLayoutManager.HORIZONTAL, false)
        rvThumb.itemAnimator = DefaultItemAnimator()
        // A zero change duration makes thumbnails refresh without the default cross-fade when the
        // data is reloaded.
        rvThumb.itemAnimator!!.setChangeDuration(0)
        rvThumb.adapter = SlideAdapter(false)
        findViewById<TextViewCustom>(ViewIds.tvRetry).setOnClickListener { onRefreshClicked(this, it) }
    }

    /**
     * The request path is slideShowDetailsPath + "urlPath/contentId", for example ".../abc/42". If
     * `apiService` is null, the safe calls skip the request entirely and no callback runs.
     */
    private fun loadSlides() {
        apiService
            ?.callApi(AppConfig.slideShowDetailsPath + "$urlPath/$contentId")
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createSlidesCallback())
    }

    private fun parseIntentData() {
        if (this.intent.data != null) {
            val segments = this.intent.data.toString()
                .replace("https://", "")
                .split("/")
                .toTypedArray()

            Log.e("data", Gson().toJson(segments))
            if (segments.size > 4) {
                contentId = segments[3]
                urlPath = segments[2]
                // A trailing slash yields an empty fifth segment, which leaves startPosition
                // unchanged. Text such as "03" normalises to "3", and non-numeric text becomes
                // "0".
                if (!segments[4].isNullOrBlank()) {
                    startPosition = try { segments[4].toInt().toString() } catch (e: Exception) { "0" }
                }
            } else {
                contentId = ""
                urlPath = ""
            }
            fromDeepLink = true
        } else {
            // Without a URI the id extra defaults to 0, and a missing "url" extra becomes the text
            // "null" through the nullable `toString()`.
            contentId = intent.getIntExtra("id", 0).toString()
            urlPath = intent.getStringExtra("url").toString()
            startPosition = "0"
            fromDeepLink = false
        }
    }


    fun getSlides(): ArrayList<SlideShowResponse2.SlideShowData.SlideShowImage> {
        return slides
    }

    /**
     * The observer is handed to `AdClickTracker.track` before being returned.
     */
    private fun createSlidesCallback(): DisposableObserver<Response<ResponseBody>> {
        val callback = object : DisposableObserver<Response<ResponseBody>>() {
            // Runs after `onNext` and decides the final view state from the list size alone, so a
            // failed parse or an empty result shows the no-data view.
            override fun onComplete() {
                if(getSlides().size > 0){
                    // Data loaded successfully

                    findViewById<FrameLayout>(ViewIds.flShare).visibility = View.VISIBLE
                    findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.clContent).visibility = View.VISIBLE
                    findViewById<TextViewCustom>(ViewIds.tvNoData).visibility = View.GONE

                    setupPager()

                }else{
                    findViewById<FrameLayout>(ViewIds.flShare).visibility = View.GONE
                    findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.clContent).visibility = View.GONE
                    findViewById<TextViewCustom>(ViewIds.tvNoData).visibility = View.VISIBLE
                }
            }

            // Runs at subscription, before the response arrives. It shows either the loader or the
            // offline layout and toast, based on the network check.
            protected override fun onStart() {
                super.onStart()
                if (AppUtils.isNetworkAvailable(this@SlideShowDetailActivity)) {
                    // Show spinner and hide "no data" message
                    findViewById<FrameLayout>(ViewIds.flShare).visibility = View.GONE
                    findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(ViewIds.clContent).visibility = View.GONE
                    findViewById<TextViewCustom>(ViewIds.tvNoData).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.rlNoInternet).visibility = View.GONE
                } else {
                    // No internet connection, show offline state
                    findViewById<FrameLayout>(ViewIds.flShare).visibility = View.GONE
                    findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                    findViewById<ConstraintLayout>(ViewIds.clContent).visibility = View.GONE
                    findViewById<TextViewCustom>(ViewIds.tvNoData).visibility = View.GONE
                    findViewById<RelativeLayout>(ViewIds.rlNoInternet).visibility = View.VISIBLE
                    MessageHelper.MessageDisplayer.show(this@SlideShowDetailActivity, getString(R.string.no_internet))
                }
            }

            // Only an HTTP code equal to the success code is parsed, and the payload's own code
            // must match it too. A null body, bad JSON or empty `data` throws inside the try and
            // is only printed, leaving `slides` as it was.
            override fun onNext(response: Response<ResponseBody>) { // Success case
                try {
                    if (response.code() == AppConstants.ResponseCode.successCode()) {
                        val responseBody = response.body()!!

                        // Get HTTP response body
                        val responseString = String(responseBody.bytes(), Charsets.UTF_8)
                            val slideShowResponse = gson.fromJson(
                                responseString,
                                SlideShowResponse2::class.java
                            )

                        // Handle the response
                        if (null != slideShowResponse) { // Handle response
                            if (slideShowResponse.code == AppConstants.ResponseCode.successCode()) {
                                val slideShowData = slideShowResponse.data
                                getSlides().clear()
                                // Only the first data entry's images are used.
                                getSlides().addAll(slideShowData[0].slideShowImages)
                                findViewById<RecyclerView>(ViewIds.rvThumbnails).adapter?.notifyDataSetChanged()
                                findViewById<ViewPager2>(ViewIds.viewPager).adapter?.notifyDataSetChanged()
                                if (getSlides().isNotEmpty()) {
                                    // The first slide's text is set directly, because the page
                                    // callback is registered only later, in `onComplete`.
                                    findViewById<TextViewCustom>(ViewIds.tvTitle).text = getSlides()[0].title
                                    findViewById<TextViewCustom>(ViewIds.tvDescription).text = getSlides()[0].description
                                }
                            }
                        }
                    }else {
                        // A non-success HTTP code empties the list so that `onComplete` shows the
                        // no-data view.
                        getSlides().clear()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Errors show the offline layout, and `onComplete` is not called after an error.
            override fun onError(e: Throwable) {
                // Error
                findViewById<AVLoadingIndicatorView>(ViewIds.loader).visibility = View.GONE
                findViewById<FrameLayout>(ViewIds.flShare).visibility = View.GONE
                findViewById<RelativeLayout>(ViewIds.rlNoInternet).visibility = View.VISIBLE
            }
        }
        AdClickTracker.track(callback)
        return callback
    }

    /**
     * The order matters: the layout must exist before any lookup, the ids must be parsed before
     * the request is built, and adapters must be attached before data arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slideshow_detail)
        parseIntentData()
        setupListeners()
        loadSlides()
    }

    /**
     * Only a VIEW intent with data reparses and reloads. The adapters from `onCreate` stay
     * attached and receive the new list.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        if (newIntent != null && newIntent.action == Intent.ACTION_VIEW && newIntent.data != null) {
            val segments = newIntent.data.toString()
                .replace("https://", "")
                .split("/")
                .toTypedArray()

            Log.e("data", Gson().toJson(segments))
            if (segments.size > 4) {
                contentId = segments[3]
                urlPath = segments[2]
                if (!segments[4].isNullOrBlank()) {
                    startPosition = try { segments[4].toInt().toString() } catch (e: Exception) { "0" }
                }
            } else {
                contentId = ""
                urlPath = ""
            }
            fromDeepLink = true
            loadSlides()
        }
    }


    override fun onResume() {
        super.onResume()
    }

    /**
     * Moves one slide, staying inside the list. With 5 slides and item 4, forward is ignored
     * because 5 > 5 is false. Back from item 0 is ignored too.
     */
    fun scrollPage(goingForward: Boolean) {
        if (goingForward) {
            if (slides.size > findViewById<ViewPager2>(ViewIds.viewPager).currentItem + 1) {
                findViewById<ViewPager2>(ViewIds.viewPager).currentItem = findViewById<ViewPager2>(ViewIds.viewPager).currentItem + 1
            }
        } else {
            if (findViewById<ViewPager2>(ViewIds.viewPager).currentItem > 0) {
                findViewById<ViewPager2>(ViewIds.viewPager).currentItem = findViewById<ViewPager2>(ViewIds.viewPager).currentItem - 1
            }
        }
    }

    /**
     * For a deep-link entry this starts the listing screen with CLEAR_TOP and sets the session
     * state first. In every case `super` then closes this screen.
     */
    override fun onBackPressed() {
        if (fromDeepLink) {
            val i = Intent(this, ListingSlideShowActivity::class.java)
            i.putExtra(AppConstants.PrefKeys.fromDetailKey, true)
            i.putExtra(AppConstants.PrefKeys.fromNotificationKey, false)
            i.putExtra(AppConstants.PrefKeys.selectedNameKey, "")
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            AppConstants.SessionState.plusSlug = AppConfig.plusSlug
            AppConstants.SessionState.fromDetail = true
            startActivity(i)
        }
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
        super.onBackPressed()
    }
}
