package app.model

import com.google.gson.annotations.SerializedName

/**
 * The menu (AppConfig.menuPath): the category list sits directly under "data".
 */
data class CategoriesResponse(
    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("data")
    val dataCategories: List<DataCategoriesItem?>? = null,

    @SerializedName("message")
    val message: String? = null
)
