package app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One e-paper edition in a tab of EPaperData; Serializable because EPaperData is.
 */
data class CommonCategoryItem(

	@field:SerializedName("epaper_id")
	val epaperId: String = "",

	@field:SerializedName("category_name")
	val categoryName: String = "",

	@field:SerializedName("latest_epaper_date")
	val latestEpaperDate: String = "",

	@field:SerializedName("image_name")
	val imageName: String? = null

) : Serializable
