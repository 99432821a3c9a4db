/*
 * Shows a vertically paged feed of videos, with playback, mute, share and analytics per page. The
 * feed comes from a video-list request whose URL is the stored base URL, optionally narrowed by
 * query parts taken from a deep link or from intent extras. FetchCallback fills videoList and
 * hands it to the pager adapter. Selecting a page points the shared PlayerManager at that page's
 * player view and applies the activity-wide mute state. If the item's article availability is
 * still unknown, an associated-article request records the article URL and slug on the item and
 * toggles the Read Article link. Backing out of a deep-link or notification launch opens
 * ListingActivity instead of returning.
 */
package com.lanlatec.mobile.activity

import app.adapters.VideoAdapter
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.ui2.HomeActivity2
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.gson.Gson
import com.lanlatec.R
import app.binding.VideoActivityBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.VideoControls
import app.model.VideoArticleResponse
import app.model.VideoItem
import app.model.VideoModel
import app.api.AdClickTracker
import app.config.AppConfig
import okhttp3.ResponseBody
import player.PlayerConfig
import player.PlayerManager
import retrofit2.Response
import app.ui.ViewIds
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.MessageHelper
import app.ads.PrefUtils
import java.util.Locale
import java.util.concurrent.TimeUnit

class VideoActivity : HomeActivity2(), VideoControls {

    /**
     * Views of the currently selected page, reassigned on every page selection.
     */
    private var readArticleView: TextView? = null
    private var pageView: View? = null
    private var soundIcon: ImageView? = null
    private var playIcon: ImageView? = null

    private var isDeepLink = false
    private var isFromNotification = false
    private var isMuted = false

    /**
     * Null until the first page is selected, which is why every player call goes through ?.
     */
    private var playerManager: PlayerManager? = null
    /**
     * The player's volume captured at page selection; toggleSound restores it when unmuting.
     */
    private var savedVolume = 0f

    private lateinit var binding: VideoActivityBinding
    private var pagerAdapter: VideoAdapter? = null
    /**
     * False while a fetch is running; set true only once FetchCallback has stored a non-empty
     * list.
     */
    private var isDataLoaded = false
    /**
     * Set by the try-again button. While set, going offline shows a toast instead of the error
     * layout. Every fetch completion or failure clears it.
     */
    private var isPendingRetry = false

    private var isRefreshing = false
    private var isPaused = false
    /**
     * Starts at -1. It is 0 after a page selection and 1 once the start event has been logged, so
     * the start event is logged at most once per selection.
     */
    private var playState = -1
    private var userId = ""

    /**
     * Stays -1 until a page is selected; the article callbacks and openSubChildActivity index
     * videoList with it.
     */
    private var currentPosition = -1
    /**
     * Its contents are replaced in place by FetchCallback and then passed to the adapter.
     */
    private var videoList: ArrayList<VideoItem> = arrayListOf()

    private var connectionErrorCode: Int = 1

    /**
     * The request runs only when the network is up; offline, the result depends on whether a retry
     * is pending.
     */
    private fun fetchVideoList(needProgress: Boolean, urlQuery: String, slugQuery: String) {
        if (AppUtils.isNetworkAvailable(this)) {
            showPagerLayout()
            isDataLoaded = false
            val base =
                PrefUtils.getPrefStringWithDefault(this, AppConstants.baseUrlKey, AppConstants.baseUrlDefault)
            // Both parts are needed. For example, "a=1" and "b=2" give
            // "<base>api/video-list?a=1&b=2", while an empty part gives the plain list URL. The
            // base is joined directly to "api/".
            val url = if (urlQuery.isNotEmpty() && slugQuery.isNotEmpty()) {
                "${base}api/video-list?$urlQuery&$slugQuery"
            } else {
                "${base}api/video-list"
            }
            // If apiService is null, nothing is subscribed and no loader is shown.
            apiService?.getVideos(url)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(createFetchCallback(needProgress))
        } else if (isPendingRetry) {
            AppConstants.SessionState.recordConnectionError(connectionErrorCode)
            MessageHelper.displayer.showToast(this, getString(R.string.no_internet))
        } else {
            showErrorLayout()
        }
    }

    /**
     * Builds an analytics bundle from the item, the player's duration and the stored screen
     * source, then logs it under the given action. extraDetails is added only when non-empty.
     */
    private fun logVideoEvent(
        model: VideoItem,
        extraDetails: String,
        action: String,
    ) {
        val bundle = Bundle().apply {
            model.categorySlug?.let {
                putString(
                    AppConstants.AnalyticsKeys.categoryKey,
                    it
                )
            }
            model.slug?.let {
                // The slug is cut to its first 100 characters, then spaces and hyphens become
                // underscores and it is lowercased, so "My Clip-1" gives "my_clip_1".
                val raw = if (it.length > 100) it.substring(0, 100) else it
                val sanitized =
                    raw.lowercase().replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                putString(AppConstants.AnalyticsKeys.slugKey, sanitized)
            }
            // A missing reporter is logged as the unknown value rather than being left out.
            model.reporterName?.let {
                val sanitized = it.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                putString(AppConstants.AnalyticsKeys.reporterKey, sanitized)
            } ?: putString(
                AppConstants.AnalyticsKeys.reporterKey,
                AppConstants.AnalyticsKeys.unknownValue
            )
            model.publishScheduleTime?.let {
                val formatted = AppUtils.formatDateDashed(
                    it, getString(R.string.dateInputFormat)
                )
                putString(AppConstants.AnalyticsKeys.dateKey, formatted)
            }
            // Nothing is logged while there is no player
            val duration = playerManager?.player?.duration ?: return
            // Whole seconds, so 125000 ms gives 125. A negative duration stays negative, so "0" is
            // logged instead.
            val durationInSeconds =
                TimeUnit.MILLISECONDS.toSeconds(duration)
            if (durationInSeconds >= 0) {
                putString(
                    AppConstants.AnalyticsKeys.durationKey,
                    durationInSeconds.toString()
                )
            } else {
                putString(AppConstants.AnalyticsKeys.durationKey, "0")
            }
            putString(
                AppConstants.AnalyticsKeys.eventTypeKey,
                AppConstants.AnalyticsKeys.videoEvent
            )
            // Reads the same source key that onBackPressed writes; an empty value is logged as
            // unknown.
            val screenSource = PrefUtils.getPrefString(
                this@VideoActivity, AppConstants.AnalyticsKeys.sourceKey,
                AppConstants.prefFileName
            )
            putString(
                AppConstants.AnalyticsKeys.screenSourceKey,
                screenSource.ifEmpty { AppConstants.AnalyticsKeys.unknownValue })
            if (extraDetails.isNotEmpty()) {
                putString(
                    AppConstants.AnalyticsKeys.sourceValueKey, extraDetails
                )
            }
        }
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics, bundle, action, "", userId
        )
    }

    /**
     * Splits the link's full text on "&". The first piece, after its first "?", becomes the ref
     * query and the second piece becomes the slug query. Any further pieces are ignored.
     */
    private fun handleDeepLink(intent: Intent?) {
        try {
            if (intent != null) {
                // Returns without touching isDeepLink, so a non-VIEW intent or an intent without
                // data keeps the previous value.
                if (intent.action != Intent.ACTION_VIEW || intent.data == null) {
                    return
                }
                val parts = intent.data!!.toString()
                Log.e("DEEPLINK_DATA", parts)
                val references = parts.split("&".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                var refQuery = ""
                var slugQuery = ""
                if (references.isNotEmpty()) {
                    refQuery = references[0].substring(references[0].indexOf("?") + 1)
                    slugQuery = references.getOrElse(1) { "" }
                }
                // Both queries must be non-empty. Otherwise control falls through and isDeepLink
                // is set to false.
                if (refQuery.isNotEmpty() && slugQuery.isNotEmpty()) {
                    isDeepLink = true
                    // Offline, a deep link always shows the error layout here, regardless of a
                    // pending retry.
                    if (AppUtils.isNetworkAvailable(this)) {
                        fetchVideoList(true, refQuery, slugQuery)
                    } else {
                        showErrorLayout()
                    }
                    return
                }
            }
            isDeepLink = false
        } catch (e: Exception) {
            // Any failure while parsing is printed and swallowed, so no list is requested.
            e.printStackTrace()
        }
    }

    /**
     * Reads the activity's own intent. Data takes precedence over extras, so with data present
     * only handleDeepLink can start a request.
     */
    private fun handleIntentExtras() {
        val extras = intent.extras
        if (intent.data != null) {
            handleDeepLink(intent)
        } else if (extras != null) {
            isFromNotification =
                extras.getBoolean(AppConstants.extraFromNotification, false)
            isDeepLink = extras.getBoolean(AppConstants.extraDeepLink, false)

            // A notification launch asks for its video by prefixing the stored URL and slug with
            // the category and slug parameter names.
            if (isFromNotification) {
                val article = extras.getString(AppConstants.extraVideoUrl, "")
                val slug = extras.getString(AppConstants.extraVideoSlug, "")

                if (article != null && slug != null) {
                    fetchVideoList(
                        true,
                        AppConstants.CategoryState.categoryParam + article,
                        AppConstants.CategoryState.slugParam + slug
                    )
                }
            } else if (isDeepLink) {
                // A video link carries the video's URL and slug under the notification's keys.
                val ref = extras.getString(AppConstants.extraVideoUrl, "")
                val slug = extras.getString(AppConstants.extraVideoSlug, "")

                if (ref != null && slug != null) {
                    fetchVideoList(
                        true,
                        AppConstants.CategoryState.categoryParam + ref,
                        AppConstants.CategoryState.slugParam + slug
                    )
                }
            } else {
                fetchVideoList(true, "", "")
            }
        } else {
            // With neither data nor extras (or neither flag), the full list is requested with
            // progress shown.
            fetchVideoList(true, "", "")
        }
    }

    /**
     * Each request gets its own observer, which is passed to AdClickTracker.track before it is
     * subscribed.
     */
    private fun createFetchCallback(show: Boolean): DisposableObserver<Response<ResponseBody>> {
        val callback = FetchCallback(show, this)
        AdClickTracker.track(callback)
        return callback
    }

    /**
     * Asks for the article associated with the video on page position; the answer is kept on that
     * page's item, whichever page is selected when it arrives.
     */
    private fun fetchAssociatedArticle(activity: VideoActivity, position: Int) {
        // An item without a slug sends no request, so its availability stays unknown.
        val slug = videoList[position].slug ?: return
        activity.apiService?.callApi(AppConfig.videoAssociatedPath + slug)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(createLoadCallback(false, position))
    }

    /**
     * The returned observer writes its result to the item at position, not to whichever page is
     * shown when the result arrives.
     */
    private fun createLoadCallback(show: Boolean, position: Int): DisposableObserver<Response<ResponseBody>> {
        val callback = object : DisposableObserver<Response<ResponseBody>>() {
            override fun onComplete() {
                // Uses currentPosition, so the link follows the page on screen at completion. If
                // that item's availability is still unknown, the link is left as it is.
                val available = videoList[currentPosition].isArticleAvailable ?: return
                val view = readArticleView ?: return
                view.visibility = if (available) View.VISIBLE else View.GONE
            }

            override fun onStart() {
                super.onStart()
                // Only warns; the request still proceeds and its failure reaches onError.
                if (!AppUtils.isNetworkAvailable(this@VideoActivity)) {
                    MessageHelper.displayer.showToast(
                        this@VideoActivity,
                        getString(R.string.no_internet)
                    )
                }
            }

            override fun onNext(response: Response<ResponseBody>) {
                try {
                    // Both the HTTP status and the code in the body must equal SUCCESS. Only the
                    // first entry of data is used.
                    if (response.code() == AppConstants.ApiStatus.SUCCESS) {
                        val json = response.body()!!.bytes().toString(Charsets.UTF_8)
                        val resp = Gson().fromJson(
                            json,
                            VideoArticleResponse::class.java
                        )
                        if (resp?.code != null) {
                            if (resp.code == AppConstants.ApiStatus.SUCCESS) {
                                val list = resp.data
                                if (list != null && list.size > 0) {
                                    val article = list[0]
                                    videoList[position].apply {
                                        // Availability is only ever set to true here. An item with
                                        // no associated article keeps null, so it is asked for
                                        // again on each selection.
                                        isArticleAvailable = true
                                        articleUrl = article?.articleUrl
                                        articleSlug = article?.categorySlug
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Clears the loader. If a retry is pending, it shows the error layout when there is no
            // list, or a toast when a list exists but the last fetch never loaded. The retry flag
            // is then reset.
            override fun onError(e: Throwable) {
                setProgressVisible(false)
                if (isPendingRetry) {
                    if (videoList.size == 0) {
                        showErrorLayout()
                    } else if (!isDataLoaded) {
                        MessageHelper.displayer.showToast(
                            this@VideoActivity,
                            getString(R.string.no_internet)
                        )
                    }
                }
                setRefreshing(false)
                isPendingRetry = false
            }
        }
        AdClickTracker.track(callback)
        return callback
    }

    /**
     * Fills the video list from a video-list response and hands it to the pager, showing the loader
     * while the request runs (when asked) and the no-data layout when no video came back.
     */
    private class FetchCallback(
        private val show: Boolean,
        private val activity: VideoActivity
    ) : DisposableObserver<Response<ResponseBody>>() {
        /**
         * The loader appears only for requests that asked for progress.
         */
        override fun onStart() {
            super.onStart()
            if (show) {
                activity.setProgressVisible(true)
            }
        }

        override fun onNext(response: Response<ResponseBody>) {
            try {
                if (response.code() == AppConstants.ApiStatus.SUCCESS) {
                    val json = response.body()!!.bytes().toString(Charsets.UTF_8)
                    val resp = Gson().fromJson(json, VideoModel::class.java)
                    val list = resp?.data
                    // On a non-success code or an empty list, the previous videos stay in place.
                    if (resp?.code == AppConstants.ApiStatus.SUCCESS && !list.isNullOrEmpty()) {
                        activity.videoList.clear()
                        activity.videoList.addAll(list)
                        activity.pagerAdapter?.setVideoUrls(activity.videoList)
                        activity.isDataLoaded = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Runs after a successful stream. The no-data layout shows whenever the list is still
         * empty, including after a rejected response.
         */
        override fun onComplete() {
            activity.setProgressVisible(false)
            activity.binding.noDataLayout.visibility =
                if (activity.videoList.isEmpty()) View.VISIBLE else View.GONE
            activity.setRefreshing(false)
            activity.isPendingRetry = false
        }

        override fun onError(e: Throwable) {
            activity.setProgressVisible(false)
            // With nothing shown yet, the offline layout replaces the empty pager.
            if (activity.videoList.isEmpty()) {
                activity.showErrorLayout()
            }
            activity.setRefreshing(false)
            activity.isPendingRetry = false
        }
    }

    /**
     * showPagerLayout and showErrorLayout keep the pager and the offline layout mutually
     * exclusive.
     */
    private fun showPagerLayout() {
        findViewById<RelativeLayout>(ViewIds.noInternetLayout).visibility = View.GONE
        findViewById<ViewPager2>(ViewIds.videoPager).visibility = View.VISIBLE
    }

    private fun showErrorLayout() {
        findViewById<RelativeLayout>(ViewIds.noInternetLayout).visibility = View.VISIBLE
        findViewById<ViewPager2>(ViewIds.videoPager).visibility = View.GONE
    }

    /**
     * Order matters. userId is read first so analytics carry it. The pager is created before the
     * first fetch so FetchCallback finds an adapter to receive the list.
     */
    private fun initViews() {
        userId = PrefUtils.getPrefString(
            this,
            AppConstants.userIdKey,
            AppConstants.prefFileName
        )
        binding.closeImage.setOnClickListener { onBackPressed() }
        // Retrying replays the intent handling with the retry flag set, which changes what the
        // offline branches show.
        binding.tryAgainText.setOnClickListener {
            isPendingRetry = true
            handleIntentExtras()
        }
        setupPager()
        handleIntentExtras()
    }

    private fun setupPager() {
        pagerAdapter = VideoAdapter(this)
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        // Keeps up to 10 pages on each side laid out.
        binding.viewPager.offscreenPageLimit = 10

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Finds the selected page's view by a tag equal to its position; if no view has that
            // tag, the player is not set up.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Re-arms the start event for this selection.
                playState = 0
                Log.d("Video_Play_TAG", " on page selected = $position")
                currentPosition = position
                pageView = binding.viewPager.findViewWithTag(position)
                pageView?.let {
                    val playerView = it.findViewById<StyledPlayerView>(R.id.playerView)
                    // The shared manager is reconfigured for each selected page with that page's
                    // player view and the adapter's URL for the position.
                    playerManager = PlayerManager.getInstance(applicationContext)
                    playerManager?.setup(PlayerConfig(playerView, pagerAdapter?.getVideoUrl(position)))
                    playerManager?.attachListener(this@VideoActivity)

                    soundIcon = it.findViewById(R.id.imgSound)
                    playIcon = it.findViewById(R.id.imgPlay)
                    readArticleView = it.findViewById(R.id.tvReadArticle)
                    playIcon?.visibility = View.GONE
                    readArticleView?.visibility = View.GONE
                    // Muting is activity-wide, so a page selected while muted starts silent. The
                    // volume saved just before is what unmuting restores.
                    playerManager?.player?.let { player ->
                        savedVolume = player.volume
                        if (isMutedNow()) {
                            player.volume = 0f
                            soundIcon?.setImageResource(R.drawable.ic_sound_mute_with_bg)
                        } else {
                            player.volume = savedVolume
                            soundIcon?.setImageResource(R.drawable.ic_sound_with_bg)
                        }
                    }
                    // Article availability not known yet for this item
                    if (videoList[position].isArticleAvailable == null) {
                        // Launched on Main; the request itself subscribes on the io scheduler.
                        lifecycleScope.launch(Dispatchers.Main) {
                            fetchAssociatedArticle(this@VideoActivity, position)

                        }
                    } else {
                        // Availability already known is applied straight away. currentPosition
                        // equals position at this point.
                        readArticleView?.let { view ->
                            videoList[currentPosition].isArticleAvailable?.let { available ->
                                view.visibility = if (available) View.VISIBLE else View.GONE
                            }
                        }
                    }

                }
            }
        })

    }

    override fun moveToNext() {
        // Stops at the last page rather than moving past it.
        if (binding.viewPager.currentItem == videoList.size - 1) return
        binding.viewPager.currentItem = binding.viewPager.currentItem + 1
    }

    override fun showVideoProgress() {
        binding.videoProgress.visibility = View.VISIBLE
    }

    fun isMutedNow(): Boolean {
        return isMuted
    }

    /**
     * Changes visibility only when it differs from the requested state.
     */
    fun setProgressVisible(show: Boolean) {
        val progress = binding.loadingProgress
        if (show) {
            if (progress.visibility != View.VISIBLE) {
                progress.visibility = View.VISIBLE
            }
        } else {
            if (progress.visibility == View.VISIBLE) {
                progress.visibility = View.GONE
            }
        }
    }

    fun openSubChildActivity() {
        // Requires a selected page, since currentPosition starts at -1. The article extras are
        // null if no article was found for the item.
        val item = videoList[currentPosition]
        val intent = Intent(this, SubChildActivity::class.java)
        intent.putExtra(AppConstants.extraArticleUrl, item.articleUrl)
        intent.putExtra(AppConstants.extraSlug, item.articleSlug)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding is lateinit and must be assigned before initViews touches it.
        binding = VideoActivityBinding.inflate(layoutInflater);
        setContentView(binding.root)
        initViews()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A new intent is handled only as a deep link; extras on it are not read.
        handleDeepLink(intent)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared player; onResume resumes it and hides the play icon.
        playerManager?.player?.pause()
        Log.d("Video_Play_TAG", " video fragment Pause ")
    }

    override fun onResume() {
        super.onResume()
        // Each resume logs the screen-view event with the user id read in initViews.
        AppUtils.logAnalyticsEvent(
            firebaseAnalytics, null,
            AppConstants.AnalyticsKeys.screenName,
            AppConstants.AnalyticsKeys.videoEvent, userId
        )
        playerManager?.player?.play()
        playIcon?.visibility = View.GONE
        Log.d("Video_Play_TAG", " video fragment Resume ")
    }
    /**
     * The play icon shows while the video is paused. The chosen action name is logged as the
     * event's extra detail.
     */
    fun togglePlayback(model: VideoItem) {
        val exoPlayer = playerManager?.player ?: return
        val event = if (exoPlayer.isPlaying) {
            playIcon?.visibility = View.VISIBLE
            exoPlayer.pause()
            AppConstants.AnalyticsKeys.pauseAction
        } else {
            playIcon?.visibility = View.GONE
            exoPlayer.play()
            AppConstants.AnalyticsKeys.playAction
        }
        logVideoEvent(model, event, AppConstants.AnalyticsKeys.playerControlEvent)
    }

    /**
     * Hides the loader and the page thumbnail. It logs the start event only on the first start
     * after a selection, when playState is still 0.
     */
    override fun onVideoStarted() {
        binding.videoProgress.visibility = View.GONE
        pageView?.findViewById<ImageView>(R.id.imgThumb)?.visibility = View.GONE
        if (playState == 0) {
            playState = 1
            logVideoEvent(videoList[currentPosition], "", AppConstants.AnalyticsKeys.videoStartEvent)
        }
    }

    /**
     * Only records the flag; the fetch callbacks reset it to false when they finish.
     */
    fun setRefreshing(refreshing: Boolean) {
        isRefreshing = refreshing;
    }

    /**
     * Unmuting restores the volume saved at the last page selection rather than a fixed level.
     */
    fun toggleSound() {
        if (isMuted) {
            soundIcon?.setImageResource(R.drawable.ic_sound_with_bg)
            playerManager?.player?.volume = savedVolume
            isMuted = false
        } else {
            soundIcon?.setImageResource(R.drawable.ic_sound_mute_with_bg)
            playerManager?.player?.volume = 0f
            isMuted = true
        }
    }

    /**
     * The share link is the base URL, category path and category slug, then the slug path and
     * slug. The share event is logged before the chooser opens, and any failure is printed and
     * swallowed.
     */
    fun shareVideo(categorySlug: String, slug: String, model: VideoItem) {
        try {
            val base = PrefUtils.getPrefStringWithDefault(
                this, AppConstants.baseUrlKey, AppConstants.baseUrlDefault
            )
            val sharePath =
                base + AppConstants.CategoryState.categoryPath + categorySlug + AppConstants.CategoryState.slugPath + slug

            Log.e("URL_TO_SHARE", sharePath)
            logVideoEvent(model, "", AppConstants.AnalyticsKeys.shareAction)
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = resources.getString(R.string.text_plain)
            shareIntent.putExtra(Intent.EXTRA_TEXT, sharePath)
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.checkout_this))
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(
                Intent.createChooser(
                    shareIntent,
                    getString(R.string.share_news_via)
                )
            )
            val map = HashMap<String, String>()
            map[AppConstants.CategoryState.shareKey] = sharePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both branches record video as the screen source under the key logVideoEvent reads. A
     * deep-link or notification launch then opens ListingActivity with both flags cleared and
     * finishes this screen.
     */
    public override fun onBackPressed() {
        if (isDeepLink || isFromNotification) {
            val newIntent = Intent(this, ListingActivity::class.java)
            PrefUtils.setPrefString(
                this, AppConstants.AnalyticsKeys.sourceKey,
                AppConstants.AnalyticsKeys.videoEvent, AppConstants.prefFileName
            )
            newIntent.putExtra(AppConstants.extraDeepLink, false)
            newIntent.putExtra(AppConstants.extraFromNotification, false)
            newIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(newIntent)
            overridePendingTransition(
                R.anim.left_to_right,
                R.anim.right_to_left
            )
            finish()
        } else {
            PrefUtils.setPrefString(
                this, AppConstants.AnalyticsKeys.sourceKey,
                AppConstants.AnalyticsKeys.videoEvent, AppConstants.prefFileName
            )
            super.onBackPressed()
        }
    }
}
