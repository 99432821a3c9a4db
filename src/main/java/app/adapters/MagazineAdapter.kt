/*
 * Shows a grid of magazine sub-menu entries and, on tap, opens the article listing for the chosen
 * magazine. The adapter only forwards each SubMenuItem and the analytics objects to
 * MagazineViewHolder.bind, which fills in the tile and attaches the click handler. A tap logs an
 * analytics event, rewrites the shared static state in AppConstants (category, session flags,
 * cached items), then starts the next activity. That activity reads the category from this shared
 * state rather than from intent extras, so the state must be written before startActivity.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ads.AppConstants
import app.ads.AppUtils
import app.ads.PrefUtils
import app.config.AppConfig
import app.model.SubMenuItem
import app.ui.ViewIds
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanlatec.R
import com.lanlatec.customviews.IconsTextView
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.helper.SquareLinearLayout
import com.lanlatec.mobile.activity.HomeActivity
import com.lanlatec.mobile.activity.ListingActivity

/**
 * The context must be an Activity, because each bind casts it to start the next screen and set the
 * transition animation; any other Context fails at bind time.
 */
class MagazineAdapter(
    private val context: Context,
    private val arrayList: ArrayList<SubMenuItem>,
    private val typeface: Typeface,
    private val mFirebaseAnalytics: FirebaseAnalytics,
    private val analyticsAppInstanceId: String
) : RecyclerView.Adapter<MagazineAdapter.MagazineViewHolder>() {

    override fun getItemCount(): Int = arrayList.size

    override fun onBindViewHolder(holder: MagazineViewHolder, position: Int) {
        // The cast throws ClassCastException when the adapter was built with a non-Activity
        // context, such as the application context.
        holder.bind(context as Activity, position, arrayList[position], mFirebaseAnalytics, analyticsAppInstanceId)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MagazineViewHolder {
        // Inflating against the parent with attachToRoot false gives the tile layout params from
        // the RecyclerView and leaves attaching it to the RecyclerView.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_single_sub_category_item_magazine, parent, false)
        return MagazineViewHolder(view)
    }

    class MagazineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Assigned only inside the click listener, just before it is read, so it always holds the
         * intent of the most recent tap on this holder.
         */
        private lateinit var intent: Intent

        fun bind(
            context: Activity,
            position: Int,
            data: SubMenuItem,
            mFirebaseAnalytics: FirebaseAnalytics,
            analyticsAppInstanceId: String
        ) {
            itemView.findViewById<TextViewCustom>(ViewIds.titleId).text = data.getName()

            // The icon is made visible first; the slug check below then decides whether the image
            // replaces it.
            itemView.findViewById<IconsTextView>(ViewIds.iconId).visibility = View.VISIBLE

            // A non-null slug shows the logo image and hides the icon; a null slug shows the
            // default glyph instead.
            if (data.getSlug() != null) {
                itemView.findViewById<ImageView>(ViewIds.imageId).visibility = View.VISIBLE
                itemView.findViewById<IconsTextView>(ViewIds.iconId).visibility = View.GONE

                // Pick the magazine logo by slug; unknown slugs keep the current image
                when {
                    // Matching is by substring, and the first true branch wins, so a slug
                    // containing several keys gets the logo of the earliest one listed.
                    data.getSlug().contains("ravi-purti") ->
                        itemView.findViewById<ImageView>(ViewIds.imageId)
                            .setImageResource(R.mipmap.ravipurti)

                    data.getSlug().contains("business-plus") ->
                        itemView.findViewById<ImageView>(ViewIds.imageId)
                            .setImageResource(R.mipmap.business_plus)

                    data.getSlug().contains("sahiyar") ->
                        itemView.findViewById<ImageView>(ViewIds.imageId)
                            .setImageResource(R.mipmap.sahiyar)

                    data.getSlug().contains("shatdal") ->
                        itemView.findViewById<ImageView>(ViewIds.imageId)
                            .setImageResource(R.mipmap.satalad)

                    data.getSlug().contains("dharmlok") ->
                        itemView.findViewById<ImageView>(ViewIds.imageId)
                            .setImageResource(R.mipmap.dharmalok)

                    data.getSlug().contains("chitralok") ->
                        itemView.findViewById<ImageView>(ViewIds.imageId)
                            .setImageResource(R.mipmap.chitralok)

                    data.getSlug().contains("zagmag") ->
                        itemView.findViewById<ImageView>(ViewIds.imageId)
                            .setImageResource(R.mipmap.jagmag)

                    data.getSlug().contains("gujarat-samachar-plus") ->
                        itemView.findViewById<ImageView>(ViewIds.imageId)
                            .setImageResource(R.mipmap.plus)
                }
            } else {
                // The glyph string is drawn by IconsTextView in place of a logo.
                val icon = context.resources.getString(R.string.icon_default)
                itemView.findViewById<ImageView>(ViewIds.imageId).visibility = View.GONE
                itemView.findViewById<IconsTextView>(ViewIds.iconId).visibility = View.VISIBLE
                itemView.findViewById<IconsTextView>(ViewIds.iconId).text = icon
            }

            // Each bind sets a new listener on the tile, replacing the old one, so a recycled tile
            // always opens the item it was last bound to.
            itemView.findViewById<SquareLinearLayout>(ViewIds.containerId).setOnClickListener {
                // The cleaned slug is used only as the analytics item id; the raw slug is stored
                // as the category id below.
                val normalizedSlug =
                    AppUtils.sanitizeFileName(data.getSlug().toString())
                // --- Analytics ---
                val selectItemBundle = Bundle().apply {
                    putString(
                        AppConstants.AnalyticsKeys.getItemKey(),
                        AppConstants.AnalyticsKeys.getItemValue()
                    )
                    putString(
                        AppConstants.AnalyticsKeys.getItemIdKey(),
                        normalizedSlug
                    )
                    putString(
                        AppConstants.AnalyticsKeys.getSourceKey(),
                        AppConstants.AnalyticsKeys.getCategoryValue()
                    )
                    // This reads the category name left by the previous navigation. The same key
                    // is overwritten after logging, so the next tap reports this source instead.
                    // An empty value is sent as the unknown marker.
                    val category = PrefUtils.getPrefString(
                        context,
                        AppConstants.AnalyticsKeys.getCategoryNameKey(),
                        AppConstants.PrefKeys.prefFileName
                    )
                    putString(
                        AppConstants.AnalyticsKeys.getCategoryKey(),
                        category.ifEmpty { AppConstants.AnalyticsKeys.getUnknownValue() }
                    )
                }

                // The event is sent with an empty string for the fourth argument, together with
                // the bundle built above and the app instance id.
                AppUtils.logAnalyticsEvent(
                    mFirebaseAnalytics,
                    selectItemBundle,
                    AppConstants.AnalyticsKeys.getEventName(),
                    "",
                    analyticsAppInstanceId
                )
                PrefUtils.putString(
                    context,
                    AppConstants.AnalyticsKeys.getCategoryNameKey(),
                    AppConstants.AnalyticsKeys.getCategoryValue(),
                    AppConstants.PrefKeys.prefFileName
                )

                // --- Navigation state ---
                AppConstants.CategoryState.setCategoryName("")
                // The category name and slug are cleared; the magazine is identified only by the
                // category id set further down.
                AppConstants.CategoryState.setCategorySlug("")
                AppConstants.SessionState.setTabIndex(1)
                AppConstants.PrefKeys.setSavedPosition(0)

                AppConstants.SessionState.setCategoryOpen(true)
                // With an empty prefix the source becomes "category"; any prefix is prepended
                // unchanged.
                AppConstants.SessionState.setSource(AppConstants.CategoryState.getCategoryPrefix() + "category")
                AppConstants.SessionState.setPosition(0)
                AppConstants.SessionState.setArticleListPath(AppConfig.articleListPath)
                AppConstants.SessionState.setSearchMode(false)
                AppConstants.SessionState.setNotificationMode(false)
                AppConstants.SessionState.setLoadingFlag(false)
                AppConstants.SessionState.setCategoryMode(true)
                // This stores the unmodified slug, not normalizedSlug, so lookups by this id see
                // the slug exactly as the item supplied it.
                AppConstants.SessionState.setCategoryId(data.getSlug().toString())
                AppConstants.SessionState.setShowAds(true)
                AppConstants.SessionState.setDirty(true)

                Log.e(
                    "FROM_FIXED_CATEGORY_9",
                    AppConstants.SessionState.getSource().toString()
                )

                AppConstants.SessionState.setAutoRefresh(false)
                // This empties the shared cached item list before the next screen starts.
                AppConstants.PrefKeys.getCachedItems().clear()

                // --- Start activity ---
                intent = if (AppConstants.PrefKeys.isHomeEnabled()) {
                    // The target screen depends on the shared home flag; both screens receive the
                    // same extras.
                    Intent(context, HomeActivity::class.java)
                } else {
                    Intent(context, ListingActivity::class.java)
                }

                // The extras mark the launch as neither a category nor a search. The category
                // details travel only through the SessionState values set above.
                intent.putExtra(AppConstants.PrefKeys.getExtraIsCategory(), false)
                intent.putExtra(AppConstants.PrefKeys.getExtraIsSearch(), false)
                intent.putExtra(AppConstants.PrefKeys.getExtraName(), "")
                context.startActivity(intent)

                // This call comes after startActivity, so the enter and exit animations apply to
                // that launch.
                context.overridePendingTransition(R.anim.enter, R.anim.exit)
            }
        }
    }
}
