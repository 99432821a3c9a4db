package app.model

import com.google.gson.annotations.SerializedName

/**
 * The city highlights. data is a val: HomeActivity2 smart-casts it after `data!!`.
 */
data class CityNewsResponse(
    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("data")
    val data: CityNewsData? = null,

    @SerializedName("message")
    val message: String? = null
) {
    data class CityNewsData(
        @SerializedName("documents")
        val documents: List<DocumentsCityItem> = emptyList()
    )
}
