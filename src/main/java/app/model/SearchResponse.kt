package app.model

import com.google.gson.annotations.SerializedName

/**
 * Search results (AppConfig.articleSearchPath), the same shape as ArticleDetailsResponse.
 * Search_Activity reads the page as data, HomeActivitySearch as dataSearch: one stored value.
 */
data class SearchResponse(
    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("data")
    val data: ArticleData? = null,

    @SerializedName("message")
    val message: String? = null
) {
    val dataSearch: ArticleData?
        get() = data
}
