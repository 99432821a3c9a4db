/*
 * Shows one tile per city, each with the city's name and an icon glyph picked by matching its slug
 * against string resources. Tapping a tile logs an analytics event and saves the city screen as
 * the last screen. It then resets the shared CategoryState, SessionState and PrefKeys values for a
 * fresh city listing and opens the listing activity. On each tap the previous screen is read from
 * preferences before being overwritten, and the session values are set before startActivity. The
 * context passed in must be an Activity, because binding casts it to one.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConstants.AnalyticsKeys
import app.ads.AppConstants.CategoryState
import app.ads.AppConstants.PrefKeys
import app.ads.AppConstants.SessionState
import app.ads.AppUtils
import app.ads.PrefUtils
import app.config.AppConfig
import app.model.DocumentsCityItem
import app.ui.ViewIds
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanlatec.R
import com.lanlatec.customviews.IconsTextView
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.helper.SquareLinearLayout
import com.lanlatec.mobile.activity.HomeActivity
import com.lanlatec.mobile.activity.ListingActivity

/**
 * Holds the city list in display order; the item count and positions come straight from arrayList,
 * so the list must not change without notifying the adapter.
 */
class CityAdapter(
    private val context: Context,
    private val arrayList: ArrayList<DocumentsCityItem>,
    private val typeface: Typeface,
    private val mFirebaseAnalytics: FirebaseAnalytics,
    private val analyticsAppInstanceId: String,
) : RecyclerView.Adapter<CityAdapter.CityViewHolder>() {

    override fun getItemCount(): Int = arrayList.size

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        // The cast fails unless the adapter was built with an Activity; the holder needs one to
        // start activities and set transition animations.
        holder.bind(context as Activity, position, arrayList[position], mFirebaseAnalytics, analyticsAppInstanceId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params are resolved.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.layout_single_cities, parent, false)
        return CityViewHolder(view)
    }

    class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Reassigned on every tap before it is read, so lateinit never throws here.
         */
        private lateinit var intent: Intent

        fun bind(
            context: Activity,
            position: Int,
            data: DocumentsCityItem,
            mFirebaseAnalytics: FirebaseAnalytics,
            analyticsAppInstanceId: String
        ) {
            itemView.findViewById<TextViewCustom>(ViewIds.cityName).text = data.name

            val iconsTextView = itemView.findViewById<IconsTextView>(ViewIds.cityIcon)
            // Set on every bind so a recycled row always shows its icon view.
            iconsTextView.visibility = View.VISIBLE

            // Icon glyph for the city; no icon when the slug is missing
            val icon = if (data.slug != null) {
                // Each slug is compared, ignoring case, with a localized city string, and the
                // first match wins; a slug that differs from R.string.str_surat only in letter
                // case still selects icon_surat, and any unmatched slug gets icon_default.
                when {
                    data.slug?.equals(context.getString(R.string.str_ahmedabad), true) == true ->
                        context.resources.getString(R.string.icon_ahmedabad)

                    data.slug?.equals(context.getString(R.string.str_baroda), true) == true ->
                        context.resources.getString(R.string.icon_baroda)

                    data.slug?.equals(context.getString(R.string.str_surat), true) == true ->
                        context.resources.getString(R.string.icon_surat)

                    data.slug?.equals(context.getString(R.string.str_rajkot), true) == true ->
                        context.resources.getString(R.string.icon_rajkot)

                    data.slug?.equals(context.getString(R.string.str_bhavnagar), true) == true ->
                        context.resources.getString(R.string.icon_bhavnagar)

                    data.slug?.equals(context.getString(R.string.str_bhuj), true) == true ->
                        context.resources.getString(R.string.icon_bhuj)

                    data.slug?.equals(context.getString(R.string.str_kheda_anand), true) == true ->
                        context.resources.getString(R.string.icon_kheda_anand)

                    data.slug?.equals(context.getString(R.string.str_gandhinagar), true) == true ->
                        context.resources.getString(R.string.icon_gandhinagar)

                    data.slug?.equals(context.getString(R.string.str_north_gujarat), true) == true ->
                        context.resources.getString(R.string.icon_north_guajart)

                    data.slug?.equals(context.getString(R.string.str_mumbai), true) == true ->
                        context.resources.getString(R.string.icon_mumbai)

                    else -> context.resources.getString(R.string.icon_default)
                }
            } else {
                ""
            }

            // A null slug gives an empty string, which clears any glyph left from the row's
            // previous item.
            iconsTextView.text = icon

            // The listener is replaced on each bind, so it always captures this bind's data.
            itemView.findViewById<SquareLinearLayout>(ViewIds.cityItem).setOnClickListener { view ->
                val categorySlug = AppUtils.sanitizeFileName(data.slug.toString())
                val analyticsData = Bundle().apply {
                    putString(AnalyticsKeys.eventTypeKey(), AnalyticsKeys.cityEventType())
                    putString(AnalyticsKeys.categoryKey(), categorySlug)
                    putString(AnalyticsKeys.screenKey(), AnalyticsKeys.cityScreen())
                    // Read before the putString below overwrites it; an empty stored value falls
                    // back to the default screen name.
                    putString(
                        AnalyticsKeys.previousScreenKey(),
                        PrefUtils.getPrefString(context, AnalyticsKeys.lastScreenPrefKey(), PrefKeys.analyticsPrefsName())
                            .ifEmpty { AnalyticsKeys.defaultScreen() })
                }
                AppUtils.logAnalyticsEvent(
                    mFirebaseAnalytics,
                    analyticsData,
                    AnalyticsKeys.citySelectedEvent(),
                    "",
                    analyticsAppInstanceId
                )
                // Saving the city screen here makes the next logged event report it as the
                // previous screen.
                PrefUtils.putString(
                    context,
                    AnalyticsKeys.lastScreenPrefKey(),
                    AnalyticsKeys.cityScreen(),
                    PrefKeys.analyticsPrefsName()
                )
                // Resets the shared session to a fresh city listing: no category, page 1, last
                // page 0, not loading.
                CategoryState.setCategoryName("")
                CategoryState.setCategoryId("")
                SessionState.setPageNumber(1)
                PrefKeys.setSelectedTab(0)
                SessionState.setLoading(false)
                SessionState.setFromHome(false)
                // The raw slug is stored, unlike the sanitized copy sent to analytics.
                SessionState.setCategorySlug(data.slug.toString())
                SessionState.setScreenName(CategoryState.screenPrefix() + "city")
                SessionState.setListUrl(AppConfig.articleListPath)
                SessionState.setSubCategory(false)
                // Only the city listing flag is true; video, photo and tag listing are all set to
                // false.
                SessionState.setCityListing(true)
                SessionState.setVideoListing(false)
                SessionState.setPhotoListing(false)
                SessionState.setSelectedPosition(0)
                SessionState.setShowHeader(true)
                SessionState.setTagListing(false)
                // A preference flag picks the destination; both receive the same extras.
                intent = if (PrefKeys.useHomeActivity()) {
                    Intent(context, HomeActivity::class.java)
                } else {
                    Intent(context, ListingActivity::class.java)
                }
                // The extras mark this launch as coming from neither a notification nor a deep
                // link, with no title.
                intent.putExtra(PrefKeys.notificationExtraKey(), false)
                intent.putExtra(PrefKeys.deepLinkExtraKey(), false)
                intent.putExtra(PrefKeys.titleExtraKey(), "")
                // Emptying the shared article list matches the page number reset to 1 above.
                PrefKeys.articleList().clear()
                context.startActivity(intent)
                // This is called right after startActivity so the enter and exit animations apply
                // to this transition.
                context.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
    }
}
