package app.model

import com.google.gson.annotations.SerializedName

/**
 * One menu category from CategoriesResponse. An item with submenus becomes a SubCategoryItem
 * (name, icon and submenu copied over); the others are shown by CategoryAdapter.
 */
data class DataCategoriesItem(
    @SerializedName("name")
    var name: String = "",

    @SerializedName("icon")
    var icon: String? = null,

    @SerializedName("slug")
    var slug: String? = null,

    @SerializedName("categoryId")
    var categoryId: Int? = null,

    @SerializedName("submenu")
    var submenu: ArrayList<SubMenuItem> = arrayListOf()
)
