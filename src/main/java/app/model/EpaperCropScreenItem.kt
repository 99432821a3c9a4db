package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field is nullable with a null default, so an instance with no arguments is valid. Dates,
 * listIndex and position are held as strings, and the list fields hold Any? elements, so callers
 * must parse or cast. The property id is paired with the c_2 string "_id".
 */
data class EpaperCropScreenItem(

	@field:c_2("image")
	val image: String? = null,

	@field:c_2("lastModifiedAt")
	val lastModifiedAt: String? = null,

	@field:c_2("city")
	val city: List<Any?>? = null,

	@field:c_2("listIndex")
	val listIndex: String? = null,

	@field:c_2("endDate")
	val endDate: String? = null,

	@field:c_2("isArticle")
	val isArticle: Boolean? = null,

	@field:c_2("lastModifiedBy")
	val lastModifiedBy: String? = null,

	@field:c_2("description")
	val description: String? = null,

	@field:c_2("userAgent")
	val userAgent: String? = null,

	@field:c_2("title")
	val title: String? = null,

	@field:c_2("isActive")
	val isActive: Boolean? = null,

	@field:c_2("subCategories")
	val subCategories: List<Any?>? = null,

	@field:c_2("createdAt")
	val createdAt: String? = null,

	@field:c_2("pageType")
	val pageType: String? = null,

	@field:c_2("createdBy")
	val createdBy: String? = null,

	@field:c_2("adLink")
	val adLink: String? = null,

	@field:c_2("magazines")
	val magazines: List<Any?>? = null,

	@field:c_2("_id")
	val id: String? = null,

	@field:c_2("categories")
	val categories: List<Any?>? = null,

	@field:c_2("position")
	val position: String? = null,

	@field:c_2("fileType")
	val fileType: String? = null,

	@field:c_2("startDate")
	val startDate: String? = null
)
