package app.model

import com.google.gson.annotations.SerializedName

/**
 * One tile under a menu category ("submenu"), and one magazine in MagazinesResponse. Callers read
 * the name as getName(), the slug both as the property slug (SubCategoryAdapter) and as getSlug()
 * (MagazineAdapter): one stored slug, the getter only given another JVM name so the two forms do
 * not clash. Both forms use the slug directly (`.contains`), so it is non-null and empty when the
 * JSON has none.
 */
data class SubMenuItem(
    @SerializedName("name")
    private val name: String? = null,

    @get:JvmName("slugValue")
    @SerializedName("slug")
    var slug: String = "",

    @SerializedName("icon")
    var icon: String? = null
) {
    fun getName(): String? = name

    fun getSlug(): String = slug
}
