package app.model

import android.graphics.Bitmap
import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * imgBitmap has no serialized name and is a var, so it can be set after parsing.
 */
data class EpaperImagesItem(

	@field:SerializedName("image_name")
	val imageName: String? = null,

	@field:SerializedName("page_number")
	val pageNumber: String? = null,

	@field:SerializedName("image_name_thumbnail")
	val imageNameThumbnail: String? = null,

	var imgBitmap: Bitmap? = null

):Serializable
