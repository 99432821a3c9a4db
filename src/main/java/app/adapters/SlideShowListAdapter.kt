/*
 * Shows a mixed list of slideshow entries, Google native ads and in-house image ads in a
 * RecyclerView, choosing each row's layout from the runtime type of its list element.
 * getItemViewType maps that type to a code, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the element back and hands it to the matching binder. Taps are counted
 * through AdClickTracker, then forwarded to ListingSlideShowActivity.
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
import com.lanlatec.mobile.activity.ListingSlideShowActivity
import app.api.AdClickTracker
import app.ads.AppConstants
import app.ads.AppUtils
import app.config.AppConfig
import app.model.AdArticleListItem
import app.model.GSSlideShow
import app.ui.ViewIds

/**
 * The adapter only reads the list, so the caller owns it and must notify the adapter after
 * changing it. Every element must be a NativeAd, an AdArticleListItem or a GSSlideShow document,
 * because anything else gets the news view type and fails the Document cast in onBindViewHolder.
 */
class SlideShowListAdapter(
    private val context: Context,
    private val filteredArticles: ArrayList<Any>,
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
        return filteredArticles.size
    }

    /**
     * NativeAd is tested first, then AdArticleListItem, and anything else counts as a slideshow
     * row. For example, a Document at position 3 returns 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            filteredArticles[position] is NativeAd -> unifiedAdViewType
            filteredArticles[position] is AdArticleListItem -> customAdViewType
            else -> newsViewType
        }
    }

    /**
     * The type is recomputed from the holder's current adapter position, and the element is cast
     * to the class that getItemViewType matched for it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType: Int = getItemViewType(holder.adapterPosition)

        if (viewType == unifiedAdViewType) {
            val nativeAd = filteredArticles[holder.adapterPosition] as NativeAd
            bindNativeAd(nativeAd, (holder as UnifiedNativeAdViewHolder).adView);

        } else if (viewType == customAdViewType) {
            val adArticles = filteredArticles[holder.layoutPosition] as AdArticleListItem
            bindCustomAd(adArticles, (holder as CustomAdViewHolder).adView, holder.layoutPosition)

        } else if (viewType == newsViewType) {
            val slideShow = filteredArticles[holder.adapterPosition] as GSSlideShow.GSSlideShowData.Document
            (holder as SlideShowViewHolder).bind(position, slideShow, context, typeface)
        } else {
            val slideShow = filteredArticles[holder.adapterPosition] as GSSlideShow.GSSlideShowData.Document
            (holder as SlideShowViewHolder).bind(holder.adapterPosition, slideShow, context, typeface)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == unifiedAdViewType -> {
                val unifiedNativeLayoutView = LayoutInflater.from(parent.context).inflate(
                    R.layout.ad_unified,
                    parent, false
                )
                UnifiedNativeAdViewHolder(unifiedNativeLayoutView)
            }
            viewType == customAdViewType -> {
                val customLayoutView = LayoutInflater.from(parent.context).inflate(
                    R.layout.ad_custom,
                    parent, false
                )
                CustomAdViewHolder(customLayoutView)
            }
            viewType == newsViewType -> {
                val newsLayoutView = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_item_list_news,
                    parent, false
                )
                SlideShowViewHolder(newsLayoutView)
            }
            else -> {
                val slideShowLayoutView = LayoutInflater.from(parent.context).inflate(
                    R.layout.row_item_list_news,
                    parent, false
                )
                SlideShowViewHolder(slideShowLayoutView)
            }
        }
    }


    /**
     * Loads the ad image from the static base URL plus the item's image path. A tap counts the
     * click and opens the ad's link with its list index, but only when the context is
     * ListingSlideShowActivity.
     */
    private fun bindCustomAd(unifiedAdArticle: AdArticleListItem, adView: ImageView, position: Int) {

        Glide.with(context)
            .load(AppConfig.staticBaseUrl + unifiedAdArticle.image).into(adView)
        adView.setOnClickListener {
            if (context is ListingSlideShowActivity) {
                AdClickTracker.registerClick()
                context.openAdLink(
                    unifiedAdArticle.adLink.toString(),
                    unifiedAdArticle.listIndex

                )
            }
        }
    }

    /**
     * Binding only hands the ad to its NativeAdView; no asset views are filled in here.
     */
    private fun bindNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        adView.setNativeAd(nativeAd)
    }


    class SlideShowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            position: Int,
            slideShow: GSSlideShow.GSSlideShowData.Document,
            context: Context,
            typeface: Typeface
        ) {

            // The name is embedded in HTML and parsed with Html.fromHtml, so tags inside the name
            // show as formatting rather than raw text.
            val nameHtml = ("<html><body style=\"text-align:justify\">"
                    + (slideShow.slideShowName)
                    + "</body></Html>")

            val articleDate = slideShow.lastModifiedAt

            itemView.findViewById<TextView>(ViewIds.description).text =
                Html.fromHtml(nameHtml)
            itemView.findViewById<TextView>(ViewIds.description).typeface = typeface
            // With no lastModifiedAt, a recycled row's date text is cleared.
            if (articleDate != null) {
                itemView.findViewById<TextView>(ViewIds.date).text =
                    AppUtils.formatDateLong(
                        slideShow.lastModifiedAt.toString(),
                        context.getString(R.string.dateInputFormat)
                    )
                itemView.findViewById<TextView>(ViewIds.date).typeface = typeface
            } else {
                itemView.findViewById<TextView>(ViewIds.date).text = ""
            }

            var glideLoad: RequestBuilder<Drawable>? = null

            val images = slideShow.slideShowImages

            // With at least one image, the thumbnail path is staticBaseUrl plus
            // slide_show/thumbnails/ plus the first image's file name. A null or empty image list
            // loads the bundled big_image instead.
            glideLoad = if (!images.isNullOrEmpty()) {
                val image = slideShow.slideShowImages[0].image
                val imageUrl: String =
                    AppConfig.staticBaseUrl + "slide_show/thumbnails/" + image
                Glide.with(context).load(imageUrl)

            } else {
                Glide.with(context).load(R.mipmap.big_image)
            }
            // big_image shows while loading, and thumbnail(0.1f) first displays a copy at a tenth
            // of the size until the full image arrives.
            glideLoad.placeholder(R.mipmap.big_image).thumbnail(0.1f)
                .into(itemView.findViewById<ImageView>(ViewIds.image))

            // The handler captures the position passed to bind, so the stored selected position is
            // the one the row had when last bound.
            itemView.setOnClickListener {
                if (context is ListingSlideShowActivity) {
                    AdClickTracker.registerClick()
                    AppConstants.setSelectedPosition(position)
                    context.openDetailSingle(slideShow.id, slideShow.url)
                }
            }
        }
    }
}
