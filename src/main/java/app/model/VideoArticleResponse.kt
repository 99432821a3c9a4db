package app.model

import com.google.gson.annotations.SerializedName

/**
 * The article associated with a video (AppConfig.videoAssociatedPath). VideoActivity uses the
 * first item's articleUrl and categorySlug.
 */
data class VideoArticleResponse(
    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("data")
    val data: List<ArticleItem?>? = null,

    @SerializedName("message")
    val message: String? = null
)
