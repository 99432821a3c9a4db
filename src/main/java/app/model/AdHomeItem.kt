/*
 * Groups the ad lists in one JSON response by the key each list arrives under, and Gson parses
 * each list into its own item type.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * A list whose key is absent from the JSON stays null rather than empty, so callers must handle
 * both a null list and an empty one.
 */
data class AdHomeItem(

	@field:SerializedName("articleList")
	val articleList: List<AdArticleListItem>? = null,

	@field:SerializedName("searchList")
	val searchList: List<SearchListItem>? = null,

	@field:SerializedName("epaperFullScreen")
	val epaperFullScreen: List<EpaperFullScreenItem>? = null,

	@field:SerializedName("articleDetail")
	val articleDetail: List<ArticleDetailItem>? = null,

	@field:SerializedName("epaperDetail")
	val epaperDetail: List<EpaperDetailItem>? = null,

	@field:SerializedName("epaperCropScreen")
	val epaperCropScreen: List<EpaperCropScreenItem>? = null,

	@field:SerializedName("home")
	val home: List<HomeItem>? = null,

	@field:SerializedName("epaperList")
	val epaperList: List<EpaperListItem>? = null

)
