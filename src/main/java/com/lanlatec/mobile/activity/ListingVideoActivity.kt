package com.lanlatec.mobile.activity

import android.content.Intent
import app.adapters.VideoListAdapter
import app.ads.AppConstants
import app.config.AppConfig
import app.model.VideoData
import app.model.VideoData.VideoList.VideoGallery.GalleryVideo
import com.lanlatec.R

/**
 * The video gallery list: one row per gallery (AppConfig.videoGalleryPath), with the app data's
 * custom ads at their list positions. A row opens the gallery's videos in YoutubeVideoActivity.
 */
class ListingVideoActivity : ListingFeedActivity() {

    override val layoutId = R.layout.activity_listing_video
    override val feedPath: String get() = AppConfig.videoGalleryPath

    override fun createAdapter() = VideoListAdapter(this, rows, typeface)

    override fun parseRows(responseString: String): List<Any>? {
        val videoResponse = gson.fromJson(responseString, VideoData::class.java)
        if (videoResponse == null || videoResponse.responseCode != AppConstants.ResponseCode.successCode()) return null
        return videoResponse.responseData.getVideos()
    }

    /** Opens the gallery's videos, one page each, under the gallery's name. */
    fun openGalleryScreen(name: String, videos: List<GalleryVideo>) {
        val intent = Intent(this, YoutubeVideoActivity::class.java)
        intent.putExtra(YoutubeVideoActivity.extraGalleryName, name)
        intent.putParcelableArrayListExtra(YoutubeVideoActivity.extraGalleryVideos, ArrayList(videos))
        startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }
}
