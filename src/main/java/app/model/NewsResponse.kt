package app.model

import com.google.gson.annotations.SerializedName

/**
 * An article-list page (recent/section feed). Read through getStatus() and getData(); the page is
 * an ArticleData, as in ArticleDetailsResponse.
 */
data class NewsResponse(
    @SerializedName("code")
    private val code: Int? = null,

    @SerializedName("data")
    private val data: ArticleData? = null,

    @SerializedName("message")
    private val message: String? = null
) {
    fun getStatus(): Int? = code

    fun getData(): ArticleData? = data
}
