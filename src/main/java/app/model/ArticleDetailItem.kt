/*
 * Holds one detail entry that Gson fills from the JSON keys named in the SerializedName
 * annotations. All fields are private and nullable, and the dates stay raw strings, so nothing is
 * parsed or checked here; only ad link, image and title have getters.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The four list fields are typed List<Any?>, so Gson fills them with its generic values (maps for
 * objects, Double for numbers) rather than typed items; id is read from the JSON key _id.
 */
data class ArticleDetailItem(
        @SerializedName("image")
        private val image: String? = null,

        @SerializedName("lastModifiedAt")
        private val lastModifiedAt: String? = null,

        @SerializedName("city")
        private val city: List<Any?>? = null,

        @SerializedName("listIndex")
        private val listIndex: String? = null,

        @SerializedName("endDate")
        private val endDate: String? = null,

        @SerializedName("isArticle")
        private val isArticle: Boolean? = null,

        @SerializedName("lastModifiedBy")
        private val lastModifiedBy: String? = null,

        @SerializedName("description")
        private val description: String? = null,

        @SerializedName("userAgent")
        private val userAgent: String? = null,

        @SerializedName("title")
        private val title: String? = null,

        @SerializedName("isActive")
        private val isActive: Boolean? = null,

        @SerializedName("subCategories")
        private val subCategories: List<Any?>? = null,

        @SerializedName("createdAt")
        private val createdAt: String? = null,

        @SerializedName("pageType")
        private val pageType: String? = null,

        @SerializedName("createdBy")
        private val createdBy: String? = null,

        @SerializedName("adLink")
        private val adLink: String? = null,

        @SerializedName("magazines")
        private val magazines: List<Any?>? = null,

        @SerializedName("_id")
        private val id: String? = null,

        @SerializedName("categories")
        private val categories: List<Any?>? = null,

        @SerializedName("position")
        private val position: String? = null,

        @SerializedName("fileType")
        private val fileType: String? = null,

        @SerializedName("startDate")
        private val startDate: String? = null
) {
    // Null when the JSON had no adLink key or held null there; callers must handle that.
    fun getAdLink(): String? = adLink
    fun getImage(): String? = image
    fun getTitle(): String? = title

}
