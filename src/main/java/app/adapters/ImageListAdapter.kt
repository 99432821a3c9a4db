/*
 * Shows full e-paper pages, one zoomable image per row. Each page's imageName is loaded at
 * original resolution, and its imageNameThumbnail request is shown first as a quick preview. The
 * placeholder appears until either image arrives.
 */
package app.adapters

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.EPaperExpandViewPagerBinding
import app.model.EpaperImagesItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.lanlatec.R

class ImageListAdapter(
    private val context: Context,
    private val pages: ArrayList<EpaperImagesItem>
) : RecyclerView.Adapter<ImageListAdapter.ImageListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageListViewHolder {
        val binding =
            EPaperExpandViewPagerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ImageListViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ImageListViewHolder, position: Int) {

        val imageUrl = pages[position].imageName
        if (imageUrl != null) {
            // View.resetPivot exists only from API 28, so older devices skip it. It clears any
            // pivot set on the reused zoom view, so scaling again pivots around its center.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                holder.viewBinding.zoomImage.resetPivot()
            }

            Glide.with(context)
                .load(imageUrl)
                .thumbnail(
                    Glide.with(context)
                        .load(pages[position].imageNameThumbnail)
                )
                .override(Target.SIZE_ORIGINAL)
                .placeholder(R.mipmap.big_image)
                .into(holder.viewBinding.zoomImage)

        }
    }

    override fun getItemCount(): Int {
        return pages.size
    }

    /**
     * Returning the position gives every row its own view type, so a pooled holder is only ever
     * reused for the same page index.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ImageListViewHolder(val viewBinding: EPaperExpandViewPagerBinding) :
        RecyclerView.ViewHolder(viewBinding.root)
}
