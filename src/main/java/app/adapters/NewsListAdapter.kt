/*
 * Renders a mixed feed whose list holds Google native ads, custom ads as AdArticleListItem, and
 * articles. getItemViewType chooses a view type from each item's runtime class. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts both the item and the holder back
 * according to that same type. Any item that is neither kind of ad is treated as an article and
 * cast to DocumentsItem. Custom ad binding casts the context to ListingActivity outright, while ad
 * and article clicks act only when the context is one. The typeface passed in is applied to each
 * article's heading and date.
 */
package app.adapters

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.PrefUtils
import app.config.AppConfig
import app.model.AdArticleListItem
import app.model.DocumentsItem
import app.api.AdClickTracker
import app.ui.ViewIds
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.lanlatec.R
import com.lanlatec.mobile.activity.ListingActivity


class NewsListAdapter(
    private val context: Context,
    private val arrayList: ArrayList<Any>,
    private val typeface: Typeface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and onBindViewHolder, so all
     * three must stay in step.
     */
    private val NEWS_ITEM = 0
    private val AD_ITEM = 1
    private val CUSTOM_AD_ITEM = 2


    override fun getItemCount() = arrayList.size

    /**
     * NativeAd and AdArticleListItem are tested first, and everything else falls through to
     * NEWS_ITEM. The news branch of onBindViewHolder therefore assumes a DocumentsItem.
     */
    override fun getItemViewType(position: Int): Int {
        val item = arrayList[position]

        return when {
            item is NativeAd ->
                AD_ITEM
            item is AdArticleListItem ->
                CUSTOM_AD_ITEM
            else -> NEWS_ITEM
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // Unknown view types fall back to the news row layout, matching the news default in
        // getItemViewType.
        return when (viewType) {

            AD_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_unified, parent, false)

                UnifiedNativeAdViewHolder(view)
            }

            CUSTOM_AD_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ad_custom, parent, false)

                CustomAdViewHolder(view)
            }

            NEWS_ITEM -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_item_list_news, parent, false)

                NewsViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_item_list_news, parent, false)

                NewsViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {


        // Type and item are looked up by holder.adapterPosition rather than by the position
        // argument, although the news branch still passes position to bind.
        when (getItemViewType(holder.adapterPosition)) {
            AD_ITEM -> {


                // This cast and the holder cast below hold because the view type was derived from
                // this same index.
                val nativeAd = arrayList[holder.adapterPosition] as NativeAd
                val adView = (holder as UnifiedNativeAdViewHolder).adView
                populateNativeAd(nativeAd, adView)


            }

            CUSTOM_AD_ITEM -> {

                // Custom ads use holder.layoutPosition both for the lookup and as the position handed
                // to bindCustomAd, which doesn't read that position.
                val adItem = arrayList[holder.layoutPosition] as AdArticleListItem

                val holder = holder as CustomAdViewHolder
                bindCustomAd(adItem, holder.adView, holder.layoutPosition)

            }

            else -> {

                if (getItemViewType(holder.adapterPosition) == NEWS_ITEM) {
                    // The position passed to bind is what the row later stores as the last opened
                    // position when it is tapped.
                    val holder = holder as NewsViewHolder
                    val article = arrayList[holder.adapterPosition] as DocumentsItem
                    holder.bind(position, article, context, typeface)
                } else {
                    val holder = holder as NewsViewHolder
                    val article = arrayList[holder.adapterPosition] as DocumentsItem
                    holder.bind(holder.adapterPosition, article, context, typeface)

                }
            }
        }
    }

    private fun populateNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        // setNativeAd registers the ad with this NativeAdView, which the Google Mobile Ads SDK
        // uses to attribute impressions and clicks to the view.
        adView.setNativeAd(nativeAd)
    }


    private fun bindCustomAd(adItem: AdArticleListItem, imageView: ImageView, position: Int) {

        // The URL is staticBaseUrl followed directly by adItem.image with no separator added, so
        // one of them must supply the slash. An impression is logged on every bind, so scrolling
        // the ad away and back logs it again.
        Glide.with(context)
            .load(
                AppConfig.staticBaseUrl + adItem.image
            )
            .into(imageView)

        (context as ListingActivity).logAdImpression(adItem.listIndex, adItem)

        // The click is tracked and the link opened only inside a ListingActivity. adLink goes
        // through toString, so a null link arrives as the text "null".
        imageView.setOnClickListener {

            if (context is ListingActivity) {
                AdClickTracker.trackClick()
                context.openSharableLink(adItem.adLink.toString(), adItem)
            }

        }
    }


    /**
     * Looks up its views by id on each bind instead of keeping references, and reads the thumbnail
     * prefix from preferences for each article that has an image.
     */
    class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            position: Int,
            article: DocumentsItem,
            context: Context,
            typeface: Typeface
        ) {
            // Html.fromHtml parses the wrapped heading, so tags and entities inside it render as
            // styled text instead of appearing literally.
            val html = ("<html><body style=\"text-align:justify\">"
                    + article.heading
                    + "</body></Html>")

            val date = article.publishScheduleTime

            itemView.findViewById<TextView>(ViewIds.headingText).text = Html.fromHtml(html)
            itemView.findViewById<TextView>(ViewIds.headingText).typeface = typeface
            // With no date, a recycled row's date text is cleared.
            if (date != null) {
                itemView.findViewById<TextView>(ViewIds.dateText).text =
                    AppUtils.formatDateLong(
                        date.toString(),
                        context.getString(R.string.dateInputFormat)
                    )
                itemView.findViewById<TextView>(ViewIds.dateText).typeface = typeface
            } else {
                itemView.findViewById<TextView>(ViewIds.dateText).text = ""
            }
            // A null or empty image loads the bundled placeholder. Otherwise the image path is
            // appended to a prefix stored in preferences under AppConstants.PrefKeys.thumbBaseUrlKey.
            val requestBuilder =
                if (article.articleImage == null || article.articleImage.equals(
                        "",
                        ignoreCase = false
                    )
                ) {
                    Glide.with(context).load(R.mipmap.big_image)
                } else {
                    val thumbBaseUrl = PrefUtils.getPref(
                        context,
                        AppConstants.prefFile,
                        AppConstants.PrefKeys.thumbBaseUrlKey
                    )
                    Glide.with(context)
                        .load(thumbBaseUrl + article.articleImage)
                }
            // thumbnail(0.1f) first shows the same image decoded at a tenth of its size, and the
            // full image replaces it when ready.
            requestBuilder
                .placeholder(R.mipmap.big_image)
                .thumbnail(0.1f)
                .into(itemView.findViewById<ImageView>(ViewIds.imageView))


            // The tap records the bind-time position through AppConstants.setLastOpenedPosition
            // before opening the article, and it acts only when the context is a ListingActivity.
            itemView.setOnClickListener { v ->

                if (context is ListingActivity) {
                    AdClickTracker.trackClick()
                    AppConstants.setLastOpenedPosition(position)
                    context.openGsArticle(false, article)
                }

            }
        }
    }

}
