/*
 * Fills one list with three kinds of rows: Google Mobile Ads native ads, image ads built from
 * SearchListItem, and ArticleItem search results. getItemViewType picks a row kind from each
 * item's runtime class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the item and hands it to the matching bind step. Clicks on image ads and articles are
 * recorded through AdClickTracker and passed back to Search_Activity, which receives the ad link
 * or the article with the search text. Binding an image ad casts the context to Search_Activity,
 * so the adapter must be created by that activity.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConstants.PrefKeys
import app.ads.PrefUtils
import app.config.AppConfig
import app.model.ArticleItem
import app.model.SearchListItem
import app.api.AdClickTracker
import app.ui.ViewIds
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.lanlatec.R
import com.lanlatec.mobile.activity.Search_Activity

/**
 * arrayList holds ads and articles mixed; its order alone sets each row's position and kind.
 */
class SearchAdapter(
    private val context: Context,
    private val arrayList: ArrayList<Any>,
    private val typeface: Typeface,
    private val searchText: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Fixed view type codes; articles use 0, which is also the fallback for any other item class.
     */
    private val unifiedAdViewType = 1
    private val customAdViewType = 2
    private var articleViewType = 0

    /**
     * Records the most recent bound position, used only in the log line below.
     */
    private var lastBoundPosition = -1

    override fun getItemCount(): Int = arrayList.size

    /**
     * Chosen by runtime class: a NativeAd gives 1, a SearchListItem gives 2, and anything else,
     * such as an ArticleItem, gives 0.
     */
    override fun getItemViewType(position: Int): Int = when (arrayList[position]) {
        is NativeAd -> unifiedAdViewType
        is SearchListItem -> customAdViewType
        else -> articleViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        lastBoundPosition = position
        Log.e("BIND_VIEW_CUSTOM_AD", "$lastBoundPosition,${arrayList[holder.adapterPosition]}")

        // The type is looked up again from the holder's current adapter position, so the cast
        // below matches the item actually at that row.
        when (getItemViewType(holder.adapterPosition)) {
            unifiedAdViewType -> {
                val item = arrayList[holder.adapterPosition] as NativeAd
                bindUnifiedAd(item, (holder as UnifiedNativeAdViewHolder).getAdView(), holder.adapterPosition)
            }

            customAdViewType -> {
                val item = arrayList[holder.adapterPosition] as SearchListItem
                bindCustomAd(item, (holder as CustomAdViewHolder).getAdView(), holder.adapterPosition)
            }

            articleViewType -> {
                val item = arrayList[holder.adapterPosition] as ArticleItem
                (holder as ArticleViewHolder).bind(context as Activity, position, item, typeface, searchText)
            }
        }
    }

    /**
     * Unknown codes fall back to the article layout, the same as code 0.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        unifiedAdViewType -> UnifiedNativeAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ad_unified, parent, false))
        customAdViewType -> CustomAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ad_custom, parent, false))
        articleViewType -> ArticleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_single_search_item, parent, false))
        else -> ArticleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_single_search_item, parent, false))
    }

    private fun bindUnifiedAd(nativeAd: NativeAd, adView: NativeAdView, position: Int) {
        // Hands the ad to its view so the SDK can fill in its assets and handle its clicks.
        adView.setNativeAd(nativeAd)
    }

    private fun bindCustomAd(customAd: SearchListItem, adView: ImageView, position: Int) {
        // The image URL is the fixed static base URL followed by the item's image path.
        Glide.with(context)
            .load(AppConfig.staticBaseUrl + customAd.image)
            .into(adView)
        (context as Search_Activity).logAdPosition(customAd.listIndex, customAd)
        // A null ad link is passed on as the text "null" by toString.
        adView.setOnClickListener { v ->
            if (context is Search_Activity) {
                AdClickTracker.recordClick()
                context.openAdLink(customAd.adLink.toString(), customAd)
            }
        }
    }

    class ArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            context: Activity,
            position: Int,
            article: ArticleItem,
            typeface: Typeface,
            searchText: String
        ) {
            // The heading is wrapped in an HTML body so that its markup is parsed into styled
            // text.
            itemView.findViewById<TextView>(ViewIds.searchTitle).text = Html.fromHtml(
                "<html><body style=\"text-align:justify\">" + article.heading + "</body></Html>"
            )
            itemView.findViewById<TextView>(ViewIds.searchTitle).typeface = typeface
            // A null or empty image path loads the bundled big_image; otherwise the URL is the
            // image base URL stored in the settings preferences followed by the path, with a
            // thumbnail at 10 percent size shown first.
            if (article.articleImage != null && !article.articleImage.equals(""))
                Glide.with(context)
                    .load(PrefUtils.getStoredString(context, PrefKeys.imageBaseUrlKey(), PrefKeys.settingsPrefsName()) + article.articleImage)
                    .placeholder(R.mipmap.big_image)
                    .thumbnail(0.1f)
                    .into(itemView.findViewById<ImageView>(ViewIds.searchImage))
            else
                Glide.with(context)
                    .load(R.mipmap.big_image)
                    .placeholder(R.mipmap.big_image)
                    .thumbnail(0.1f)
                    .into(itemView.findViewById<ImageView>(ViewIds.searchImage))
            // The adapter position and search text go to Search_Activity with the article; the tap
            // is recorded by AdClickTracker just as ad clicks are.
            itemView.findViewById<LinearLayout>(ViewIds.searchItem)
                .setOnClickListener { view ->
                    if (context is Search_Activity) {
                        AdClickTracker.recordClick()
                        context.openArticle(searchText, position, article)
                    }
                }
        }
    }
}
