/*
 * Gson-mapped e-paper summary: the latest date and three nullable lists of editions or magazines,
 * Serializable so the whole object can be stored or passed on.
 */
package app.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class EPaperData(
    @SerializedName("latest_date") val latestDate: String? = null,
    @SerializedName("main_editions") val mainEditions: List<CommonCategoryItem>? = null,
    @SerializedName("magazines") val magazines: List<CommonCategoryItem>? = null,
    @SerializedName("district_editions") val districtEditions: List<CommonCategoryItem>? = null
) : Serializable
