/*
 * Builds the home screen's section list, where each SubCategoryItem becomes one row holding a
 * title and a horizontal SnappingRecyclerView of its sub-menu items. onCreateViewHolder inflates
 * the row template. Every bind then gives that row's inner list a new LinearLayoutManager and a
 * new SubCategoryAdapter. The analytics handle and instance id are passed down so that taps in the
 * inner list can log events.
 */
package app.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.SubCategoryItem
import app.ui.ViewIds
import com.dant.centersnapreyclerview.SnappingRecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.lanlatec.R
import com.lanlatec.customviews.TextViewCustom

/**
 * One horizontal row per [SubCategoryItem] group, inflated from the `layout_sub_recyclerview`
 * template, each row backed by its own [SubCategoryAdapter].
 */
class HomeSectionAdapter(
    private val context: Context,
    private val arrayList: ArrayList<SubCategoryItem>,
    private val mFirebaseAnalytics: FirebaseAnalytics,
    private val analyticsAppInstanceId: String,
    private val previousScreen: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = arrayList.size

    /**
     * Delegating to the default means every row reports the same view type, so one holder class
     * covers all positions.
     */
    override fun getItemViewType(position: Int): Int = super.getItemViewType(position)

    /**
     * The holder cast holds because onCreateViewHolder only creates HomeSectionViewHolder. The
     * context cast requires that this adapter was built with an Activity; any other Context throws
     * ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as HomeSectionViewHolder).bind(
            context = context as Activity,
            position = position,
            data = arrayList[position],
            mFirebaseAnalytics = mFirebaseAnalytics,
            analyticsAppInstanceId = analyticsAppInstanceId,
            previousScreen = previousScreen,
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_sub_recyclerview, parent, false)
        return HomeSectionViewHolder(view)
    }

    class HomeSectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(
            context: Activity,
            position: Int,
            data: SubCategoryItem,
            mFirebaseAnalytics: FirebaseAnalytics,
            analyticsAppInstanceId: String,
            previousScreen: String,
        ) {
            // The section name is matched without regard to case, so "magazines" or "MAGAZINES"
            // both switch the inner adapter to its slug-based bundled icons.
            val isMagazine = data.subCategoryName.equals("Magazines", ignoreCase = true)
            itemView.findViewById<TextViewCustom>(ViewIds.sectionTitle).text = data.subCategoryName
            val recyclerView = itemView.findViewById<SnappingRecyclerView>(ViewIds.sectionList)
            recyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            recyclerView.setHasFixedSize(true)

            val menuAdapter = SubCategoryAdapter(
                context = context,
                arrayList = data.subMenuItem,
                magazine = isMagazine,
                mFirebaseAnalytics = mFirebaseAnalytics,
                analyticsAppInstanceId = analyticsAppInstanceId,
                subCategoryName = data.subCategoryName,
            )
            recyclerView.setAdapter(menuAdapter)
        }
    }
}
