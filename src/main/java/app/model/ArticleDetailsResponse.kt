package app.model

/**
 * Every field defaults to null, unlike GSSlideShow's empty defaults.
 */
data class ArticleDetailsResponse(
    @ta.c_2("code")
    val code: Int? = null,
    @ta.c_2("data")
    val `data`: ArticleData? = null,
    @ta.c_2("message")
    val message: String? = null
)
