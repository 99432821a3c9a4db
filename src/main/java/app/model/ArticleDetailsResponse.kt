/*
 * Gson maps a JSON reply carrying a numeric code, an article payload and a message into this
 * holder, and any key missing from the reply leaves its field null.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class ArticleDetailsResponse(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("data")
    val `data`: ArticleData? = null,
    @SerializedName("message")
    val message: String? = null
)
