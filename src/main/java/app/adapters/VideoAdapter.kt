/*
 * Lists videos for a VideoActivity. Each row shows a thumbnail, title, capitalized category,
 * relative publish time, and share, sound and read-article controls. The list starts empty and is
 * filled only through setVideoUrls, which replaces every item and redraws. getVideoUrl builds the
 * full playback URL for a position. Every row click is forwarded to the context cast to
 * VideoActivity, so the adapter only works inside that activity.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppUtils
import app.binding.VideoRowBinding
import app.config.AppConfig
import app.model.VideoItem
import com.bumptech.glide.Glide
import com.lanlatec.mobile.activity.VideoActivity
import java.util.Locale

class VideoAdapter(
    private val mContext: Context
) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    /**
     * Holds only the most recently inflated row. Each holder keeps its own binding, and
     * onBindViewHolder uses that one.
     */
    private var binding: VideoRowBinding? = null
    private val mVideoItems: ArrayList<VideoItem> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        binding = VideoRowBinding.inflate(LayoutInflater.from(mContext), parent, false)
        return VideoViewHolder(binding!!)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        // Stores the bind position on the row view itself, so code that has only the view can
        // recover its index.
        holder.itemView.tag = position
        holder.viewBinding.thumbImage.visibility = View.VISIBLE


        val model = mVideoItems[position]

        // With no thumbnail, the row's previous image is cleared.
        model.videoThumb?.let {
            Glide.with(mContext)
                .load(AppConfig.videoBaseUrl + model.videoThumb)
                .into(holder.viewBinding.thumbImage)
        } ?: Glide.with(mContext).clear(holder.viewBinding.thumbImage)


        holder.viewBinding.newsText.text = model.title


        // Capitalizes the slug: "sports" becomes "Sports" and "NEWS" becomes "News". A null slug
        // shows as "Null", and an empty slug shows no text.
        holder.viewBinding.newsTypeText.text =
            model.categorySlug.toString().take(1)
                .uppercase(Locale.ROOT) + model.categorySlug.toString().drop(1)
                .lowercase(Locale.ROOT)

        // The time text is set only when publishScheduleTime and its formatted result are both
        // non-null. Otherwise the text is left as it was.
        model.publishScheduleTime?.let {
            val time = AppUtils.formatTimeAgo(it, true)
            time?.let {
                holder.viewBinding.timeText.text = time
            }
        }

        // Tapping anywhere on the row asks the activity to toggle playback for this row's model.
        holder.viewBinding.root.setOnClickListener {
            (mContext as VideoActivity).togglePlayback(model)
        }

        // Sharing needs both categorySlug and slug, and the tap does nothing when either is
        // missing.
        holder.viewBinding.shareImage.setOnClickListener {
            if (model.categorySlug != null && model.slug != null) {
                (mContext as VideoActivity).shareVideo(
                    model.categorySlug,
                    model.slug,
                    model
                )
            }

        }

        holder.viewBinding.soundImage.setOnClickListener {
            (mContext as VideoActivity).toggleSound()
        }

        holder.viewBinding.readArticleText.setOnClickListener {
            (mContext as VideoActivity).openSubChildActivity()
        }

    }

    override fun getItemCount() = mVideoItems.size

    inner class VideoViewHolder(val viewBinding: VideoRowBinding) : RecyclerView.ViewHolder(viewBinding.root)


    /**
     * Get the video url on position
     * @param[pos] position of the item
     *  @return Video url, or an empty string when the item has none
     */
    fun getVideoUrl(pos: Int): String {
        /**
         * The base and the path are joined with no separator. For example, a videoUrl of "a.mp4"
         * becomes AppConfig.videoBaseUrl followed directly by "a.mp4".
         */
        return mVideoItems[pos].videoUrl?.let {
            AppConfig.videoBaseUrl + it
        } ?: ""
    }

    /**
     * Copies the items into the adapter's own list, so later edits to videoUrls don't appear until
     * setVideoUrls is called again.
     */
    fun setVideoUrls(videoUrls: ArrayList<VideoItem>) {
        this.mVideoItems.clear()
        this.mVideoItems.addAll(videoUrls)
        notifyDataSetChanged()
    }

}
