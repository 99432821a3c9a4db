package app.model

import com.google.gson.annotations.SerializedName

/**
 * A section row of the main menu, built from a DataCategoriesItem that has submenus. HomeActivity2
 * writes name/icon/subMenus; HomeSectionAdapter reads subCategoryName/subMenuItem, which are the
 * same stored values under their other names.
 */
data class SubCategoryItem(
    @SerializedName("name")
    var name: String = "",

    @SerializedName("icon")
    var icon: String? = null,

    @SerializedName("submenu")
    var subMenus: ArrayList<SubMenuItem> = arrayListOf()
) {
    var subCategoryName: String
        get() = name
        set(value) {
            name = value
        }

    var subMenuItem: ArrayList<SubMenuItem>
        get() = subMenus
        set(value) {
            subMenus = value
        }
}
