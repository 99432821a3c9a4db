/*
 * Shows one tab of e-paper editions as a list of rows, each with a cover image, a category name
 * and a reformatted date. The tab index given at construction selects which of the three lists in
 * EPaperData is read, so getItemCount, onBindViewHolder and the three click helpers must all use
 * the same index-to-list mapping. A tap goes through a per-tab helper, which looks the item up
 * again and passes its fields to the EpaperClickListener.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.PrefUtils
import app.binding.EPaperRowBinding
import app.model.EPaperData
import com.bumptech.glide.Glide
import com.lanlatec.R

// Edition list for one e-paper tab; item clicks are forwarded to the EpaperClickListener.
class EpaperPageAdapter(
    private val context: Context,
    private val epaperData: EPaperData,
    private val tabPosition: Int,
    private val viewHolderClicks: EpaperClickListener,
) : RecyclerView.Adapter<EpaperPageAdapter.EpaperViewHolder>() {

    /**
     * A null list counts as zero rows. Any tab index other than 0, 1 or 2 also gives zero rows, so
     * onBindViewHolder is never called for those tabs and needs no else branch.
     */
    override fun getItemCount(): Int {
        return when (tabPosition) {
            0 -> epaperData.mainEditions?.size ?: 0
            1 -> epaperData.districtEditions?.size ?: 0
            2 -> epaperData.magazines?.size ?: 0
            else -> 0
        }
    }

    /**
     * Each branch runs the same three steps on its own list. It loads the cover with a
     * placeholder, sets the category name, and rewrites the date from year-month-day order to
     * day-month-year order for display.
     */
    override fun onBindViewHolder(holder: EpaperViewHolder, position: Int) {
        when (tabPosition) {
            0 -> {
                Glide.with(context)
                    .load(epaperData.mainEditions?.get(position)?.imageName)
                    .placeholder(R.mipmap.big_image)
                    .into(holder.binding.ePaperImage)
                holder.binding.cityText.text = epaperData.mainEditions?.get(position)?.categoryName
                holder.binding.dateText.text =
                    PrefUtils.formatDate(epaperData.mainEditions?.get(position)?.latestEpaperDate,
                        "yyyy-MM-dd",
                        "dd-MM-yyyy")
                // The click handler uses the position captured at bind time to fetch the item, but
                // the listener is given the holder's layoutPosition as it is when the tap happens.
                holder.itemView.setOnClickListener { onFirstTabClick(position, holder, it) }
            }
            1 -> {
                Glide.with(context)
                    .load(epaperData.districtEditions?.get(position)?.imageName)
                    .placeholder(R.mipmap.big_image)
                    .into(holder.binding.ePaperImage)
                holder.binding.cityText.text = epaperData.districtEditions?.get(position)?.categoryName
                holder.binding.dateText.text =
                    PrefUtils.formatDate(epaperData.districtEditions?.get(position)?.latestEpaperDate,
                        "yyyy-MM-dd",
                        "dd-MM-yyyy")
                holder.itemView.setOnClickListener { onSecondTabClick(position, holder, it) }
            }
            2 -> {
                Glide.with(context)
                    .load(epaperData.magazines?.get(position)?.imageName)
                    .placeholder(R.mipmap.big_image)
                    .into(holder.binding.ePaperImage)
                holder.binding.cityText.text = epaperData.magazines?.get(position)?.categoryName
                holder.binding.dateText.text =
                    PrefUtils.formatDate(epaperData.magazines?.get(position)?.latestEpaperDate,
                        "yyyy-MM-dd",
                        "dd-MM-yyyy")
                holder.itemView.setOnClickListener { onThirdTabClick(position, holder, it) }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): EpaperViewHolder {
        val binding = EPaperRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return EpaperViewHolder(binding)
    }

    /**
     * Keeps the inflated row binding so that onBindViewHolder can reach the image and text views
     * directly.
     */
    inner class EpaperViewHolder(viewBinding: EPaperRowBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {
        val binding: EPaperRowBinding = viewBinding
    }

    /**
     * Receives the tapped row's layout position along with the edition id, its latest date in the
     * unformatted form and its category name.
     */
    interface EpaperClickListener {
        fun onItemClick(
            position: Int,
            epaperId: String,
            latestDate: String,
            categoryName: String,
        )
    }

    private fun onFirstTabClick(
        position: Int,
        holder: EpaperViewHolder,
        view: View,
    ) {
        // Nothing is reported when the list or the item is null. The date passed on is the raw
        // latestEpaperDate, not the reformatted text shown in the row.
        epaperData.mainEditions?.get(position)?.let {
            viewHolderClicks.onItemClick(holder.layoutPosition, it.epaperId, it.latestEpaperDate, it.categoryName)
        }
    }

    private fun onSecondTabClick(
        position: Int,
        holder: EpaperViewHolder,
        view: View,
    ) {
        // Same lookup as onFirstTabClick, but against the district editions list.
        epaperData.districtEditions?.get(position)?.let {
            viewHolderClicks.onItemClick(holder.layoutPosition, it.epaperId, it.latestEpaperDate, it.categoryName)
        }
    }

    private fun onThirdTabClick(
        position: Int,
        holder: EpaperViewHolder,
        view: View,
    ) {
        // Same lookup as onFirstTabClick, but against the magazines list.
        epaperData.magazines?.get(position)?.let {
            viewHolderClicks.onItemClick(holder.layoutPosition, it.epaperId, it.latestEpaperDate, it.categoryName)
        }
    }
}
