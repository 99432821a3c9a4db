/*
 * Shows e-paper page thumbnails in a RecyclerView strip with one row highlighted as selected. Each
 * bind loads the thumbnail with Glide, labels the page number, and gives the selected row a red
 * border and every other row a gray one. The selection lives in selectedPosition. Tapping an
 * unselected row moves it, reports the row to the OnImageClickListener and redraws all rows so the
 * old highlight clears. setSelectedPosition lets the host move the highlight from outside.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.EPaperDetailsBottomBinding
import app.model.EpaperImagesItem
import com.bumptech.glide.Glide
import com.lanlatec.R

class ImageAdapter(
    private val context: Context,
    private val imagesList: List<EpaperImagesItem>,
    private val viewHolderClicks: OnImageClickListener
) : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

    /**
     * Starts at NO_POSITION, which matches no row, until a bind or setSelectedPosition sets it.
     */
    private var selectedPosition: Int = RecyclerView.NO_POSITION
    private var initialized = false

    /**
     * Unlike a tap, this does not call onItemClick. A full refresh is used because the old and new
     * highlighted rows can be anywhere in the list.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        initialized = true
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding =
            EPaperDetailsBottomBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val item = imagesList[position]

        Glide.with(context)
            .load(item.imageNameThumbnail)
            .placeholder(R.mipmap.big_image)
            .into(holder.viewBinding.ePaperImage)


        holder.viewBinding.pageNoText.text = "Page ${item.pageNumber}"


        // The first item bound becomes the initial selection
        if (!initialized) {
            initialized = true
            // A position given to setSelectedPosition before any bind is kept.
            selectedPosition = position
        }

        if (selectedPosition == position) {
            holder.viewBinding.mainCard.setBackgroundResource(R.drawable.stroke_rounded_red)
        } else {
            holder.viewBinding.mainCard.setBackgroundResource(R.drawable.stroke_rounded_gray)
        }


        // The position is captured at bind time, and tapping the row that is already selected does
        // nothing. For example, with row 2 selected, tapping row 5 sets selectedPosition to 5,
        // calls onItemClick(5) and rebinds every row, so row 2 turns gray.
        holder.itemView.setOnClickListener {
            if (selectedPosition != position) {
                selectedPosition = position
                viewHolderClicks.onItemClick(position)
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount() = imagesList.size

    inner class ImageViewHolder(val viewBinding: EPaperDetailsBottomBinding) :
        RecyclerView.ViewHolder(viewBinding.root)

    interface OnImageClickListener {
        fun onItemClick(position: Int)
    }

}
