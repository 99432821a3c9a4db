/*
 * Shows a mixed list of video galleries, Google native ads and in-house image ads in a
 * RecyclerView, choosing each row's layout from the runtime type of its list element.
 * getItemViewType maps that type to a code, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the element back and passes it to the matching binder. Taps are counted
 * through AdClickTracker, then forwarded to ListingVideoActivity.
 */
package app.adapters

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.lanlatec.R
import com.lanlatec.mobile.activity.ListingVideoActivity
import app.api.AdClickTracker
import app.ads.AppConstants
import app.ads.AppUtils
import app.config.AppConfig
import app.model.AdArticleListItem
import app.model.VideoData.VideoList.VideoGallery
import app.ui.ViewIds

/**
 * The adapter only reads the list, so the caller owns it and must notify the adapter after
 * changing it. Every element must be a NativeAd, an AdArticleListItem or a VideoGallery, because
 * anything else gets the news view type and fails the VideoGallery cast in onBindViewHolder.
 */
class VideoListAdapter(
    private val context: Context,
    private val filterArticles: ArrayList<Any>,
    private val typeface: Typeface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These codes pass between getItemViewType and onCreateViewHolder, so they must stay distinct
     * or two layouts would share a holder type.
     */
    private var newsViewType = 0
    private val unifiedAdViewType = 1
    private val customAdViewType = 2


    override fun getItemCount(): Int {
        return filterArticles.size
    }

    /**
     * NativeAd is tested first, then AdArticleListItem, and everything else counts as a gallery
     * row. For example, a VideoGallery at position 5 returns 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            filterArticles[position] is NativeAd -> unifiedAdViewType
            filterArticles[position] is AdArticleListItem -> customAdViewType
            else -> newsViewType
        }
    }



    /**
     * The type is recomputed from the holder's current adapter position, and the element is cast
     * to the class that getItemViewType matched for it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType: Int = getItemViewType(holder.getAdapterPosition())

        if (viewType == unifiedAdViewType) {
            val nativeAd = filterArticles[holder.adapterPosition] as NativeAd
            bindNativeAd(nativeAd, (holder as UnifiedNativeAdViewHolder).adView);

        } else if (viewType == customAdViewType) {
            val adArticles = filterArticles[holder.layoutPosition] as AdArticleListItem
            bindCustomAd(adArticles, (holder as CustomAdViewHolder).adView, holder.layoutPosition)

        } else if (viewType == newsViewType) {
            val gallery = filterArticles[holder.adapterPosition] as VideoGallery
            (holder as VideoViewHolder).bind(position, gallery, context, typeface)
        } else {
            val gallery = filterArticles[holder.adapterPosition] as VideoGallery
            (holder as VideoViewHolder).bind(holder.adapterPosition, gallery, context, typeface)
        }
    }

    /**
     * Binding only hands the ad to its NativeAdView; no asset views are filled in here.
     */
    private fun bindNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        adView.setNativeAd(nativeAd)
    }

    /**
     * Loads the ad image from the static base URL plus the item's image path. A tap counts the
     * click and opens the ad's link with its list index, but only when the context is
     * ListingVideoActivity.
     */
    private fun bindCustomAd(unifiedAdArticle: AdArticleListItem, adView: ImageView, position: Int) {

        Glide.with(context)
            .load(AppConfig.staticBaseUrl + unifiedAdArticle.image).into(adView)
        adView.setOnClickListener {
            if (context is ListingVideoActivity) {
                AdClickTracker.registerClick()
                context.openAdLink(
                    unifiedAdArticle.adLink.toString(),
                    unifiedAdArticle.listIndex

                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {

            viewType == unifiedAdViewType -> {
                val unifiedNativeLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ad_unified,
                    parent, false
                )
                UnifiedNativeAdViewHolder(unifiedNativeLayoutView)
            }
            viewType == customAdViewType -> {
                val customLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ad_custom,
                    parent, false
                )
                CustomAdViewHolder(customLayoutView)
            }
            viewType == newsViewType -> {
                val newsLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_item_list_news,
                    parent, false
                )
                VideoViewHolder(newsLayoutView)
            }
            else -> {
                val videoLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.row_item_list_news,
                    parent, false
                )
                VideoViewHolder(videoLayoutView)
            }
        }
    }

    /**
     * Gallery rows reuse the news row layout, filling its description, date and image views by the
     * shared ViewIds.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(
            position: Int,
            gallery: VideoGallery,
            context: Context,
            typeface: Typeface
        ) {

            // The gallery name is embedded in HTML and parsed with Html.fromHtml, so tags inside
            // the name show as formatting rather than raw text.
            val nameHtml = ("<html><body style=\"text-align:justify\">"
                    + (gallery.getGalleryName())
                    + "</body></Html>")

            val articleDate = gallery.getLastModifiedAt()

            itemView.findViewById<TextView>(ViewIds.description).text =
                Html.fromHtml(nameHtml)
            itemView.findViewById<TextView>(ViewIds.description).typeface = typeface
            // With no lastModifiedAt, a recycled row's date text is cleared.
            if (articleDate != null) {
                itemView.findViewById<TextView>(ViewIds.date).text =
                    AppUtils.formatDateLong(
                        gallery.getLastModifiedAt().toString(),
                        context.getString(R.string.dateInputFormat)
                    )
                itemView.findViewById<TextView>(ViewIds.date).typeface = typeface
            } else {
                itemView.findViewById<TextView>(ViewIds.date).text = ""
            }

            var glideLoad: RequestBuilder<Drawable>? = null

            val videos = gallery.getGalleryVideos()

            // With at least one video, the row shows YouTube's thumbnail for the first video's id.
            // A null or empty video list loads the bundled big_image instead.
            glideLoad = if (!videos.isNullOrEmpty()) {
                val videoId = gallery.getGalleryVideos()[0].getVideoId()
                val imageUrl: String =
                    "https://img.youtube.com/vi/$videoId/0.jpg"
                Glide.with(context).load(imageUrl)

            } else {
                Glide.with(context).load(R.mipmap.big_image)
            }
            // big_image shows while loading, and thumbnail(0.1f) first displays a copy at a tenth
            // of the size until the full image arrives.
            glideLoad.placeholder(R.mipmap.big_image).thumbnail(0.1f)
                .into(itemView.findViewById<ImageView>(ViewIds.image))

            // The handler captures the position passed to bind and stores it as the selected
            // position before opening the gallery screen with the name and the full video list.
            itemView.setOnClickListener {
                if (context is ListingVideoActivity) {
                    AdClickTracker.registerClick()
                    AppConstants.setSelectedPosition(position)
                    context.openGalleryScreen(
                        gallery.getGalleryName(),
                        gallery.getGalleryVideos()
                    )
                }

            }
        }
    }

}
