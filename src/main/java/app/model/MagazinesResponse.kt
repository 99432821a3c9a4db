package app.model

import com.google.gson.annotations.SerializedName

/**
 * The magazine list shown by MagazineAdapter. dataMagazines is a val: HomeActivity2 smart-casts it
 * after `dataMagazines!!`.
 */
data class MagazinesResponse(
    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("data")
    val dataMagazines: MagazinesData? = null,

    @SerializedName("message")
    val message: String? = null
) {
    data class MagazinesData(
        @SerializedName("documents")
        val documents: List<SubMenuItem> = emptyList()
    )
}
