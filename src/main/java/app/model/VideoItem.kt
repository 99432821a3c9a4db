/*
 * Gson-mapped video entry in which every field is nullable and defaults to null, so absent JSON
 * keys simply stay null.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class VideoItem(
    @SerializedName("publishScheduleTime") val publishScheduleTime: String? = null,
    @SerializedName("metaKeywords") val metaKeywords: List<Any>? = null,
    @SerializedName("videoUrl") val videoUrl: String? = null,
    @SerializedName("metaTitle") val metaTitle: String? = null,
    @SerializedName("videoThumb") val videoThumb: String? = null,
    @SerializedName("_id") val id: String? = null,
    @SerializedName("metaDescriptions") val metaDescriptions: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("categorySlug") val categorySlug: String? = null,
    var isArticleAvailable : Boolean? = null,
    var articleSlug : String? = null,
    var articleUrl : String? = null,
    @SerializedName("reporterName") var reporterName: String? = null
)
