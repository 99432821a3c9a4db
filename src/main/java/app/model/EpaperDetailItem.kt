package app.model

import com.google.gson.annotations.SerializedName

/**
 * This class has the same fields, types and JSON keys as EpaperCropScreenItem, and an edit to
 * one does not carry over to the other. Every field defaults to null, and the list fields hold
 * Any? elements that callers must cast.
 */
data class EpaperDetailItem(

	@field:SerializedName("image")
	val image: String? = null,

	@field:SerializedName("lastModifiedAt")
	val lastModifiedAt: String? = null,

	@field:SerializedName("city")
	val city: List<Any?>? = null,

	@field:SerializedName("listIndex")
	val listIndex: String? = null,

	@field:SerializedName("endDate")
	val endDate: String? = null,

	@field:SerializedName("isArticle")
	val isArticle: Boolean? = null,

	@field:SerializedName("lastModifiedBy")
	val lastModifiedBy: String? = null,

	@field:SerializedName("description")
	val description: String? = null,

	@field:SerializedName("userAgent")
	val userAgent: String? = null,

	@field:SerializedName("title")
	val title: String? = null,

	@field:SerializedName("isActive")
	val isActive: Boolean? = null,

	@field:SerializedName("subCategories")
	val subCategories: List<Any?>? = null,

	@field:SerializedName("createdAt")
	val createdAt: String? = null,

	@field:SerializedName("pageType")
	val pageType: String? = null,

	@field:SerializedName("createdBy")
	val createdBy: String? = null,

	@field:SerializedName("adLink")
	val adLink: String? = null,

	@field:SerializedName("magazines")
	val magazines: List<Any?>? = null,

	@field:SerializedName("_id")
	val id: String? = null,

	@field:SerializedName("categories")
	val categories: List<Any?>? = null,

	@field:SerializedName("position")
	val position: String? = null,

	@field:SerializedName("fileType")
	val fileType: String? = null,

	@field:SerializedName("startDate")
	val startDate: String? = null
)
