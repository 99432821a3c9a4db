/*
 * Renders the tiles of one home section and turns a tap on a tile into navigation to an article
 * listing. bind fills in the name, then picks the icon. In magazine mode it is a bundled image
 * chosen by slug; otherwise it is an image loaded from the static base URL or a text glyph.
 * openSubCategory logs an analytics event, then resets and sets shared state in AppConstants: the
 * category selection, paging, session flags and the category list for the mode. Only after that
 * does it start HomeActivity or ListingActivity. onBindViewHolder casts the context, so the
 * adapter must be built with an Activity.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanlatec.R
import com.lanlatec.customviews.IconsTextView
import com.lanlatec.customviews.TextViewCustom
import com.lanlatec.helper.SquareLinearLayout
import com.lanlatec.mobile.activity.HomeActivity
import com.lanlatec.mobile.activity.ListingActivity
import java.util.Locale

/**
 * magazine and subCategoryName are the same for every tile; they come from the enclosing section
 * row.
 */
class SubCategoryAdapter(
    private val context: Context,
    private val arrayList: ArrayList<SubMenuItem>,
    private val magazine: Boolean,
    private val mFirebaseAnalytics: FirebaseAnalytics,
    private val analyticsAppInstanceId: String,
    private val subCategoryName: String,
) : RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder>() {

    override fun getItemCount(): Int = arrayList.size

    /**
     * Per-item data comes from arrayList[position]. The section-wide values are forwarded
     * unchanged to every holder.
     */
    override fun onBindViewHolder(holder: SubCategoryViewHolder, position: Int) {
        holder.bind(
            context = context as Activity,
            position = position,
            data = arrayList[position],
            magazine = magazine,
            mFirebaseAnalytics = mFirebaseAnalytics,
            analyticsAppInstanceId = analyticsAppInstanceId,
            subCategoryName = subCategoryName,
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): SubCategoryViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_single_sub_category_item, parent, false)
        return SubCategoryViewHolder(view)
    }

    class SubCategoryViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        /**
         * Assigned only inside openSubCategory, just before it is used to start the next activity.
         */
        private lateinit var launchIntent: Intent

        fun bind(
            context: Activity,
            position: Int,
            data: SubMenuItem,
            magazine: Boolean,
            mFirebaseAnalytics: FirebaseAnalytics,
            analyticsAppInstanceId: String,
            subCategoryName: String,
        ) {
            itemView.findViewById<TextViewCustom>(ViewIds.nameText).text = data.getName()
            // Holders are reused, so the text icon is made visible again on every bind. Each
            // branch below then decides which of the image view and text view stays visible.
            itemView.findViewById<IconsTextView>(ViewIds.iconText).visibility = View.VISIBLE
            var iconStr: String? = null
            // Magazine tiles that have a slug show an image; magazine tiles without a slug fall
            // back to the default text glyph.
            if (magazine) {
                if (data.slug != null) {
                    itemView.findViewById<ImageView>(ViewIds.iconImage).visibility = View.VISIBLE
                    itemView.findViewById<IconsTextView>(ViewIds.iconText).visibility = View.GONE

                    // Magazines use a bundled icon picked by slug; unknown slugs clear the icon
                    when {
                        // The branches are checked in order and the first matching substring wins.
                        // For example, a slug such as "weekly-sahiyar-edition" loads the sahiyar
                        // image. Each bundled resource also serves as its own placeholder.
                        data.slug.contains("ravi-purti") -> {
                            Glide.with(context).load(R.mipmap.ravipurti).placeholder(R.mipmap.ravipurti)
                                .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                        }
                        data.slug.contains("business-plus") -> {
                            Glide.with(context).load(R.mipmap.business_plus).placeholder(R.mipmap.business_plus)
                                .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                        }
                        data.slug.contains("sahiyar") -> {
                            Glide.with(context).load(R.mipmap.sahiyar).placeholder(R.mipmap.sahiyar)
                                .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                        }
                        data.slug.contains("shatdal") -> {
                            Glide.with(context).load(R.mipmap.satalad).placeholder(R.mipmap.satalad)
                                .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                        }
                        data.slug.contains("dharmlok") -> {
                            Glide.with(context).load(R.mipmap.dharmalok).placeholder(R.mipmap.dharmalok)
                                .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                        }
                        data.slug.contains("chitralok") -> {
                            Glide.with(context).load(R.mipmap.chitralok).placeholder(R.mipmap.chitralok)
                                .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                        }
                        data.slug.contains("zagmag") -> {
                            Glide.with(context).load(R.mipmap.jagmag).placeholder(R.mipmap.jagmag)
                                .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                        }
                        data.slug.contains("gujarat-samachar-plus") -> {
                            Glide.with(context).load(R.mipmap.plus).placeholder(R.mipmap.plus)
                                .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                        }
                        else -> Glide.with(context).clear(itemView.findViewById<ImageView>(ViewIds.iconImage))
                    }
                } else {
                    itemView.findViewById<ImageView>(ViewIds.iconImage).visibility = View.GONE
                    itemView.findViewById<IconsTextView>(ViewIds.iconText).visibility = View.VISIBLE
                    itemView.findViewById<IconsTextView>(ViewIds.iconText).text = context.resources.getString(R.string.icon_default)
                }
            } else {
                // Both a null icon path and an empty one take the text-glyph branch. The URL is
                // plain concatenation: no separator is inserted between the base URL and the icon
                // path.
                if (data.icon != null && data.icon != "") {
                    iconStr = AppConfig.staticBaseUrl + data.icon
                    itemView.findViewById<ImageView>(ViewIds.iconImage).visibility = View.VISIBLE
                    itemView.findViewById<IconsTextView>(ViewIds.iconText).visibility = View.GONE
                    // dontAnimate turns off Glide's transition, so the image swaps in directly.
                    // centerCrop scales the image to fill the view and trims the overflow.
                    Glide.with(context).load(iconStr)
                        .placeholder(R.mipmap.big_image)
                        .dontAnimate().centerCrop()
                        .into(itemView.findViewById<ImageView>(ViewIds.iconImage))
                } else {
                    itemView.findViewById<ImageView>(ViewIds.iconImage).visibility = View.GONE
                    itemView.findViewById<IconsTextView>(ViewIds.iconText).visibility = View.VISIBLE
                    iconStr = ""
                }

                // Any non-null slug replaces iconStr with the default glyph string, even after a
                // remote icon was loaded. The glyph is only seen when the text view was left
                // visible, which is the case when the item has no icon.
                if (data.slug != null) {
                    iconStr = context.resources.getString(R.string.icon_default)
                }
                if (iconStr != null && iconStr != "") {
                    itemView.findViewById<IconsTextView>(ViewIds.iconText).text = iconStr
                } else {
                    itemView.findViewById<IconsTextView>(ViewIds.iconText).text = iconStr
                }
            }

            // The listener captures the data from this bind, so a recycled holder opens the item
            // it was most recently bound to.
            itemView.findViewById<SquareLinearLayout>(ViewIds.itemLayout).setOnClickListener {
                openSubCategory(
                    data = data,
                    subCategoryName = subCategoryName,
                    context = context,
                    analytics = mFirebaseAnalytics,
                    analyticsAppInstanceId = analyticsAppInstanceId,
                    magazine = magazine,
                )
            }
        }

        private fun openSubCategory(
            data: SubMenuItem,
            subCategoryName: String,
            context: Activity,
            analytics: FirebaseAnalytics,
            analyticsAppInstanceId: String,
            magazine: Boolean,
        ) {
            // Calling toString on a null slug yields the text "null", so the item id is never
            // null. The same string is also passed to setSelectedId below.
            val categoryName = AppUtils.sanitizeFileName(data.slug.toString())

            val bundle = Bundle()
            bundle.putString(
                AppConstants.AnalyticsKeys.itemNameKey(),
                subCategoryName.lowercase(Locale.getDefault()),
            )
            bundle.putString(
                AppConstants.AnalyticsKeys.itemIdKey(),
                categoryName,
            )
            bundle.putString(
                AppConstants.AnalyticsKeys.contentTypeKey(),
                AppConstants.AnalyticsKeys.contentTypeValue(),
            )
            // The stored source is read before the save below overwrites it, so this event carries
            // the source stored by the previous save. An empty stored value is reported as the
            // unknown source.
            var source: String =
                PrefUtils.getPrefString(
                    context,
                    AppConstants.AnalyticsKeys.sourcePrefKey(),
                    AppConstants.PrefKeys.prefName(),
                )
            if (source.isEmpty()) {
                source = AppConstants.AnalyticsKeys.unknownSource()
            }
            bundle.putString(AppConstants.AnalyticsKeys.sourceKey(), source)
            AppUtils.logAnalyticsEvent(
                analytics,
                bundle,
                AppConstants.AnalyticsKeys.eventName(),
                "",
                analyticsAppInstanceId,
            )
            // After logging, the content type value becomes the stored source, so the next read of
            // this preference key returns it.
            PrefUtils.saveValue(
                context,
                AppConstants.AnalyticsKeys.sourcePrefKey(),
                AppConstants.AnalyticsKeys.contentTypeValue(),
                AppConstants.PrefKeys.prefName(),
            )

            // Clears the previous selection and restarts paging at page 1 with last page 0, so the
            // destination does not resume an earlier category.
            AppConstants.CategoryState.setSelectedName("")
            AppConstants.CategoryState.setSelectedSlug("")
            AppConstants.SessionState.setFlowStep(1)
            AppConstants.PrefKeys.setLastPageIndex(0)

            // These calls mark the session as active and not in search mode, set position 0 and
            // use the article list path as the base URL. The category key is whatever
            // selectedCategory returns with "category" appended.
            AppConstants.SessionState.setSessionActive(true)
            AppConstants.SessionState.setSearchMode(false)
            AppConstants.SessionState.setCategoryKey(AppConstants.CategoryState.selectedCategory() + "category")
            AppConstants.SessionState.setPosition(0)
            AppConstants.SessionState.setBaseUrl(AppConfig.articleListPath)

            AppConstants.SessionState.setHomeVisible(false)
            AppConstants.SessionState.setListingVisible(false)

            // Magazine mode turns on the fixed-mode, from-fixed and magazine flags, hides the
            // header and picks the fixed category list. Other items do the opposite and use the
            // regular category list. In both modes the slug text is stored as the selected id.
            val list = if (magazine) {
                AppConstants.SessionState.setFixedMode(true)
                AppConstants.SessionState.setSelectedId(data.slug.toString())
                AppConstants.SessionState.setFromFixed(true)
                AppConstants.SessionState.setMagazineFlag(true)
                Log.e("FROM_FIXED_CATEGORY_10", AppConstants.SessionState.getSessionTag().toString())
                AppConstants.SessionState.setShowHeader(false)
                AppConstants.PrefKeys.fixedCategoryList()
            } else {
                AppConstants.SessionState.setFixedMode(false)
                AppConstants.SessionState.setSelectedId(data.slug.toString())
                AppConstants.SessionState.setFromFixed(false)
                AppConstants.SessionState.setShowHeader(true)
                AppConstants.SessionState.setMagazineFlag(false)
                AppConstants.PrefKeys.categoryList()
            }
            // Only the list chosen for the current mode is emptied; the other list keeps its
            // contents.
            list.clear()

            // isHomeEnabled picks the target screen. Either screen gets the same three extras: not
            // from home, not from detail, and an empty sub-category.
            launchIntent = if (AppConstants.PrefKeys.isHomeEnabled()) {
                Intent(context, HomeActivity::class.java)
            } else {
                Intent(context, ListingActivity::class.java)
            }
            launchIntent.putExtra(AppConstants.PrefKeys.fromHomeExtra(), false)
            launchIntent.putExtra(AppConstants.PrefKeys.fromDetailExtra(), false)
            launchIntent.putExtra(AppConstants.PrefKeys.subCategoryExtra(), "")
            context.startActivity(launchIntent)
            // The enter and exit animations replace the default transition for the activity that
            // was just started, so this call must come after startActivity.
            context.overridePendingTransition(R.anim.enter, R.anim.exit)
        }
    }
}
