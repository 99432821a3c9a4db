/*
 * Gson-mapped details of one e-paper issue: its id, date, category name and image list, plus a
 * categories list kept as untyped parsed values.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class EPaperDetailsData(
    @SerializedName("epaper_id") val epaperId: String? = null,
    @SerializedName("epaper_date") val epaperDate: String? = null,
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("epaper_images") val epaperImages: List<EpaperImagesItem>? = null,
    @SerializedName("categories") val categories: List<Any>? = null
)
