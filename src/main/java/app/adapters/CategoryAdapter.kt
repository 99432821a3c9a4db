/*
 * Shows categories as tappable rows, each with a name and either a remote image or a text icon.
 * The adapter makes one holder kind and passes each row's item, analytics handle and instance id
 * into bind. A tap logs an analytics event, rewrites shared session and category state in
 * AppConstants, then starts the home or the listing screen. The adapter's context must be an
 * Activity, since binding casts it to one.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanlatec.R
import com.lanlatec.customviews.IconsTextView
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.mobile.activity.HomeActivity
import com.lanlatec.mobile.activity.ListingActivity
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.PrefUtils
import app.config.AppConfig
import app.model.DataCategoriesItem
import app.ui.ViewIds
import java.util.Locale

class CategoryAdapter(
    private val context: Context,
    private val arrayList: ArrayList<DataCategoriesItem>,
    private val mFirebaseAnalytics:FirebaseAnalytics,
    private val analyticsAppInstanceId:String
):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class CategoryViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Assigned in the click handler before it is read; being lateinit, reading it before any
         * tap would throw.
         */
        private lateinit var intent: Intent

        fun bind(
            context:Activity,
            position: Int,
            data: DataCategoriesItem,
            arrayList:ArrayList<DataCategoriesItem>,
            mFirebaseAnalytics: FirebaseAnalytics,
            analyticsAppInstanceId: String
        ) {
            itemView.findViewById<TextViewCustom>(ViewIds.categoryName).text = data.name
            // Both visibilities are set in each branch because holders are recycled, so a row that
            // showed an image would otherwise keep it when rebound to a category without one. A
            // null or empty icon selects the text icon.
            if (data.icon != null && data.icon != ""){
                // The icon path is appended to the static base URL with no separator added, so the
                // two must join as stored.
                val imageURL: String = AppConfig.staticBaseUrl + data.icon
                itemView.findViewById<ImageView>(ViewIds.categoryIcon).visibility = View.VISIBLE
                itemView.findViewById<IconsTextView>(ViewIds.categoryIconText).visibility = View.GONE
                Glide.with(context).load(imageURL).placeholder(R.mipmap.big_image).dontAnimate().centerCrop()
                    .into(itemView.findViewById<ImageView>(ViewIds.categoryIcon))
            } else{
                itemView.findViewById<ImageView>(ViewIds.categoryIcon).visibility = View.GONE
                itemView.findViewById<IconsTextView>(ViewIds.categoryIconText).visibility = View.VISIBLE

            }

            // The listener captures this bind's data, so after recycling a tap acts on the
            // category last bound to the row.
            itemView.findViewById<LinearLayout>(ViewIds.categoryLayout).setOnClickListener {
                // A null slug becomes the text "null". For a sanitized title "Local News-Today"
                // the item id is "local_news_today", while the item name keeps the title
                // unchanged.
                val catTitle: String = AppUtils.sanitizeFileName(data.slug.toString())
                val bundle = Bundle()
                bundle.putString(
                    AppConstants.analyticsKeys.itemIdKey,
                    catTitle.replace(" ", "_").replace("-", "_").lowercase(Locale.getDefault())
                )
                bundle.putString(AppConstants.analyticsKeys.itemNameKey, catTitle)
                bundle.putString(AppConstants.analyticsKeys.contentTypeKey, AppConstants.analyticsKeys.contentTypeValue)
                // Read before the session write below, so it carries whatever is stored under the
                // session key, such as the value written by an earlier tap, or the default when
                // the stored value is empty.
                bundle.putString(
                    AppConstants.analyticsKeys.itemCategoryKey,
                    PrefUtils.getPrefValue(
                        context,
                        AppConstants.analyticsKeys.sessionKey,
                        AppConstants.prefKeys.prefsFile
                    ).let { if(it.isEmpty()) AppConstants.analyticsKeys.defaultCategoryValue else it }
                )
                AppUtils.logAnalyticsEvent(mFirebaseAnalytics, bundle, AppConstants.analyticsKeys.selectItemEvent, "", analyticsAppInstanceId)

                PrefUtils.setPrefValue(
                    context,
                    AppConstants.analyticsKeys.sessionKey,
                    AppConstants.analyticsKeys.contentTypeValue,
                    AppConstants.prefKeys.prefsFile
                )

                // Session state is reset for a fresh category load: page 1, last page 0,
                // position 0, subcategory cleared, ads off, first load on. Key and value are built
                // from the category prefixes.
                AppConstants.sessionState.setViewMode(1)
                AppConstants.sessionState.setLoading(false)
                AppConstants.prefKeys.setLastPage(0)
                AppConstants.categoryState.setSubCategoryKey("")
                AppConstants.categoryState.setSubCategoryValue("")
                // The category id comes from the slug but the category value from categoryId, so
                // the two can differ for one item; a null in either turns into the text "null".
                AppConstants.sessionState.setCategoryId(data.slug.toString())
                AppConstants.sessionState.setCategoryKey(AppConstants.categoryState.categoryKeyPrefix + "category")
                AppConstants.sessionState.setCategoryValue(AppConstants.categoryState.categoryValuePrefix + data.categoryId)
                AppConstants.sessionState.setFromNotification(false)
                AppConstants.sessionState.setSource(AppConfig.articleListPath)
                AppConstants.sessionState.setShowAds(false)
                AppConstants.sessionState.setFirstLoad(true)
                AppConstants.sessionState.setRefresh(false)
                AppConstants.sessionState.setFromSearch(false)
                AppConstants.sessionState.setTrackOpen(true)
                AppConstants.sessionState.setPaused(false)

                // Either screen gets the same extras: both flags false and an empty category name.
                intent = if (AppConstants.prefKeys.shouldOpenHome()) {
                    Intent(context, HomeActivity::class.java)
                } else {
                    Intent(context, ListingActivity::class.java)
                }
                intent.putExtra(AppConstants.prefKeys.extraKeyIsFirst, false)
                intent.putExtra(AppConstants.prefKeys.extraKeyIsFromCategory, false)
                intent.putExtra(AppConstants.prefKeys.extraKeyCategoryName, "")
                // Position and the category stack are reset before the launch so the new screen
                // reads a fresh state.
                AppConstants.sessionState.setPosition(0)
                AppConstants.prefKeys.categoryStack.clear()
                context.startActivity(intent)
                // Must follow startActivity to apply the custom enter and exit animations to that
                // transition; this needs an Activity, not a plain Context.
                context.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
    }

    /**
     * Keeps the base default, so every row has the same type and onCreateViewHolder ignores
     * viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }




    override fun getItemCount(): Int {
       return arrayList.size
    }

    /**
     * The holder cast holds because onCreateViewHolder only creates CategoryViewHolder; the
     * context cast throws if the adapter was built with a non-Activity context.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CategoryViewHolder).bind(context as Activity, position, arrayList[position], arrayList, mFirebaseAnalytics, analyticsAppInstanceId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val categoryView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_single_category, parent, false)
        return CategoryViewHolder(
            categoryView
        )
    }


}
