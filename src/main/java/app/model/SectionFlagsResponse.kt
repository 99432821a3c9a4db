package app.model

import com.google.gson.annotations.SerializedName

/**
 * The section flags (AppConfig.sectionFlagsPath): the list sits directly under "data". Its items
 * fill the fixed-category tiles, which read getValue(), getItemId() and getName().
 */
data class SectionFlagsResponse(
    @SerializedName("code")
    val code: Int? = null,

    @SerializedName("data")
    val data: List<SectionFlag?>? = null,

    @SerializedName("message")
    val message: String? = null
) {
    data class SectionFlag(
        @SerializedName("_id")
        private val id: String? = null,

        @SerializedName("name")
        private val name: String? = null,

        @SerializedName("value")
        private val value: String? = null
    ) {
        fun getItemId(): String? = id

        fun getName(): String? = name

        fun getValue(): String? = value
    }
}
