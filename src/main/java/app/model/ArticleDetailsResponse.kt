package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, unlike GSSlideShow's empty defaults.
 */
data class ArticleDetailsResponse(
    @c_2("code")
    val code: Int? = null,
    @c_2("data")
    val `data`: ArticleData? = null,
    @c_2("message")
    val message: String? = null
)
