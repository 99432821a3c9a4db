/*
 * Renders one list that mixes articles, platform native ads and custom image ads, all held as
 * plain objects. getItemViewType maps each item's class to a type code; onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder recomputes the code and casts both item and
 * holder to match, so item classes and codes must stay in step. Article taps and custom ad taps
 * call back into ListingActivity, and binding a custom ad requires the context to be one.
 */
package app.adapters

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Html
import android.util.Log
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
import com.lanlatec.mobile.activity.ListingActivity
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.PrefUtils
import app.config.AppConfig
import app.model.AdArticleListItem
import app.model.ArticleItem
import app.ui.ViewIds
import app.api.AdClickTracker

class MixedListAdapter(
    private val context: Context,
    private val arrayList: java.util.ArrayList<Any>,
    private val typeface: Typeface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; they must
     * stay distinct from each other.
     */
    private var articleViewType = 0
    private val adViewType = 1
    private val customAdViewType = 2
    /**
     * Set to the position of every bind; stays -1 until the first one.
     */
    private var lastBoundPosition = -1

    /**
     * Any item that is neither a NativeAd nor an AdArticleListItem is treated as an article and
     * later cast to ArticleItem, so items of other classes fail at bind time.
     */
    override fun getItemViewType(position: Int): Int {
        val item = arrayList[position]
        return when (item) {
            is NativeAd -> adViewType
            is AdArticleListItem -> customAdViewType
            else -> articleViewType
        }
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    inner class ArticleViewHolder internal constructor(
        itemView: View
    ) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(
            position: Int,
            article: ArticleItem,
            context: Context,
            typeface: Typeface
        ) {

            // The heading is wrapped in HTML and parsed, so markup inside it is rendered as styled
            // text instead of shown as tags.
            val headline = article.heading // for header
            val html = "<html><body style=\"text-align:justify\">$headline</body></Html>"

            val publishTime: String? = article.publishScheduleTime

            /*For Header*/
            itemView.findViewById<TextView>(ViewIds.headlineText).setText(Html.fromHtml(html))
            itemView.findViewById<TextView>(ViewIds.headlineText).typeface = typeface

            // The date text and its typeface are only set when a publish time exists; else the
            // text is cleared.
            if (publishTime != null) {
                itemView.findViewById<TextView>(ViewIds.dateText)
                    .setText(
                        AppUtils.formatDateLong(
                            publishTime,
                            context.getString(R.string.dateInputFormat)
                        )
                    )
                itemView.findViewById<TextView>(ViewIds.dateText).typeface = typeface
            } else {
                itemView.findViewById<TextView>(ViewIds.dateText).text = ""
            }

            /*For Image*/
            val articleImage: String? = article.articleImage
            // A null or empty image name loads the bundled image; otherwise the stored thumbnail
            // base URL is joined to the name with no separator added, so base "thumbs/" and name
            // "a.jpg" give "thumbs/a.jpg".
            val builder: RequestBuilder<Drawable> = if (articleImage == null || articleImage.equals("")) {
                Glide.with(context).load(R.mipmap.big_image)
            } else {
                val imageURL: String =
                    PrefUtils.getPrefString(
                        context, AppConstants.PrefKeys.thumbBaseUrlKey,
                        AppConstants.PrefKeys.prefFileName
                    ) + articleImage
                Log.e("imageURL----", imageURL)
                Glide.with(context).load(imageURL)
            }
            // The placeholder shows first, and thumbnail(0.1f) loads a tenth-size version of the
            // same request to show until the full image is ready.
            builder.placeholder(R.mipmap.big_image).thumbnail(0.1f)
                .into(itemView.findViewById<ImageView>(ViewIds.articleImage))

            // Taps do nothing unless the context is a ListingActivity; the position captured at
            // bind time is saved before the article is opened.
            itemView.setOnClickListener {
                if (context is ListingActivity) {
                    AppConstants.prefKeys.saveLastPosition(position)
                    context.openRecentArticle(
                        false,
                        article
                    )
                }
            }
        }
    }

    private fun bindUnifiedAd(nativeAd: NativeAd, adView: NativeAdView, position: Int) {
        adView.setNativeAd(nativeAd)
    }

    /**
     * Every bind logs an impression, so rebinding the same row, for example after scrolling back
     * to it, logs again. The unchecked cast requires the context to be a ListingActivity, while
     * the click listener checks before use.
     */
    private fun bindCustomAd(adItem: AdArticleListItem, adImage: ImageView, position: Int) {
        Glide.with(context).load(AppConfig.staticBaseUrl + adItem.image).into(adImage)
        (context as ListingActivity).logAdImpression(adItem.listIndex, adItem)
        adImage.setOnClickListener {
            if (context is ListingActivity) { // make sure it's your activity
                // The tap is tracked before the link opens; a null link becomes the text "null".
                AdClickTracker.track()
                context.openSharableLink(adItem.adLink.toString(), adItem)
            }
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Recorded before dispatch, for every row type alike.
        lastBoundPosition = position

        val viewType = getItemViewType(position)

        // Each branch casts the holder to the class onCreateViewHolder made for the same code; a
        // mismatch throws ClassCastException.
        when (viewType) {
            adViewType -> {
                val nativeAd = arrayList[position] as NativeAd
                val adUnifiedHolder = holder as UnifiedNativeAdViewHolder
                bindUnifiedAd(
                    nativeAd,
                    adUnifiedHolder.adView,
                    position
                )
            }
            customAdViewType -> {
                val adItem = arrayList[position] as AdArticleListItem
                val adViewHolder = holder as CustomAdViewHolder
                bindCustomAd(
                    adItem,
                    adViewHolder.adView,
                    position
                )
            }
            else -> {
                val articleViewHolder = holder as ArticleViewHolder
                val article = arrayList[position] as ArticleItem
                articleViewHolder.bind(position, article, context, typeface)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Assigned exactly once in every branch of the when below, which lets it be a val.
        val holder: RecyclerView.ViewHolder

        // Both ad codes get their own layouts; the article code and any unknown code inflate the
        // same article row, so an unexpected code still yields an ArticleViewHolder.
        when (viewType) {
            adViewType -> {
                val unifiedView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.ad_unified, parent, false)
                holder = UnifiedNativeAdViewHolder(unifiedView)
            }
            customAdViewType -> {
                val customView =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.ad_custom, parent, false)
                holder = CustomAdViewHolder(customView)
            }
            articleViewType -> {
                val rowView =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_item_list_news, parent, false)
                holder = ArticleViewHolder(rowView)
            }
            else -> {
                val rowView =
                    LayoutInflater.from(parent.context).inflate(R.layout.row_item_list_news, parent, false)
                holder = ArticleViewHolder(rowView)
            }

        }
        return holder
    }
}
