package app.model

import android.graphics.Bitmap
import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * imgBitmap has no serialized name and is a var, so it can be set after parsing. It is transient,
 * so serializing an item leaves it out.
 */
data class EpaperImagesItem(

	@field:SerializedName("image_name")
	val imageName: String? = null,

	@field:SerializedName("page_number")
	val pageNumber: String? = null,

	@field:SerializedName("image_name_thumbnail")
	val imageNameThumbnail: String? = null,

	@Transient var imgBitmap: Bitmap? = null

):Serializable
