package app.model

import com.google.gson.annotations.SerializedName

/**
 * One city in CityNewsResponse, shown by CityAdapter.
 */
data class DocumentsCityItem(
    @SerializedName("name")
    var name: String? = null,

    @SerializedName("slug")
    var slug: String? = null
)
