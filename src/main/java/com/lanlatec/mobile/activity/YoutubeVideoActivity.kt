package com.lanlatec.mobile.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.viewpager.widget.ViewPager
import app.adapters.FragmentListPagerAdapter
import app.epaper.YoutubeVideoFragment
import app.model.VideoData.VideoList.VideoGallery.GalleryVideo
import app.ui.ViewIds
import app.ui2.HomeActivity2
import com.lanlatec.R
import com.lanlatec.customviews.TextViewCustom

/**
 * A video gallery's YouTube videos, one YoutubeVideoFragment page each. The first page plays on
 * its own; the others are cued and play when they are swiped to, and the page left is paused.
 */
class YoutubeVideoActivity : HomeActivity2() {

    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: FragmentListPagerAdapter
    private var videos = ArrayList<GalleryVideo>()
    /** The page on screen, whose video may play. */
    private var shownPage = 0

    companion object {
        /** The extras ListingVideoActivity sends: the gallery's name and its videos. */
        const val extraGalleryName = "gallery_name"
        const val extraGalleryVideos = "gallery_videos"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_video)
        findViewById<TextViewCustom>(ViewIds.tvTitle).text = intent.getStringExtra(extraGalleryName) ?: ""
        videos = intent.getParcelableArrayListExtra<GalleryVideo>(extraGalleryVideos) ?: arrayListOf()
        findViewById<FrameLayout>(ViewIds.flBack).setOnClickListener { onBackPressed() }

        pagerAdapter = FragmentListPagerAdapter(supportFragmentManager)
        videos.forEachIndexed { index, video ->
            pagerAdapter.addFragment(YoutubeVideoFragment.newInstance(video, index == 0))
        }
        viewPager = findViewById(ViewIds.viewPager)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The fragment pauses its player when hidden and plays it when shown.
                @Suppress("DEPRECATION")
                pagerAdapter.getItem(shownPage).userVisibleHint = false
                @Suppress("DEPRECATION")
                pagerAdapter.getItem(position).userVisibleHint = true
                shownPage = position
            }
        })
    }

    /** The video on screen ended: the next page is shown; after the last one nothing moves. */
    fun onVideoEnded() {
        if (viewPager.currentItem < pagerAdapter.count - 1) {
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }
}
