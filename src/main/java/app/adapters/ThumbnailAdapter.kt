/*
 * Shows e-paper page images in a RecyclerView, one per row. Each row's imageName is loaded with
 * Glide at original size, its imageNameThumbnail request is shown as an interim image, and the
 * bundled placeholder appears until either arrives.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.EPaperDetailsViewPagerBinding
import app.model.EpaperImagesItem
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.lanlatec.R

class ThumbnailAdapter(
    private val context: Context,
    private val list: List<EpaperImagesItem>) :
    RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ThumbnailViewHolder {
        val binding =
            EPaperDetailsViewPagerBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false)
        return ThumbnailViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {

        val imageUrl = list[position].imageName
        // Items without imageName start no load, and a recycled holder's image is cleared.
        if (imageUrl != null) {
            // The thumbnail is a separate request that Glide runs alongside the main one and shows
            // until the full image is ready. If the main image finishes first, the thumbnail is
            // never displayed.
            Glide.with(context)
                .load(imageUrl)
                .thumbnail(
                    Glide.with(context)
                        .load(list[position].imageNameThumbnail)
                )
                .override(Target.SIZE_ORIGINAL)
                .placeholder(R.mipmap.big_image)
                .into(holder.viewBinding.zoomImage)
        } else {
            Glide.with(context).clear(holder.viewBinding.zoomImage)
        }
    }

    override fun getItemCount(): Int = list.size

    inner class ThumbnailViewHolder(val viewBinding: EPaperDetailsViewPagerBinding) :
        RecyclerView.ViewHolder(viewBinding.root)
}
