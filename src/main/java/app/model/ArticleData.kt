package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An article page: ArticleDetailsResponse, NewsResponse and SearchResponse all carry one. Its
 * callers read the list both as the property articles and as getArticles().
 */
data class ArticleData(

        @SerializedName("articlePerPage")
        private val articlePerPage: Int? = null,

        @SerializedName("totalCount")
        private val totalCount: Int? = null,

        @SerializedName("slug")
        private val slug: String? = null,

        @get:JvmName("articleList")
        @SerializedName("article")
        val articles: List<ArticleItem> = arrayListOf()
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every value. A null list from the parcel throws.
     */
    constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? String,
            parcel.createTypedArrayList(ArticleItem.CREATOR)!!
    ) {
    }

    /** The same list as the property articles, in the getter form NewsResponse's caller uses. */
    fun getArticles(): List<ArticleItem> = articles
    fun getSlug(): String? = slug

    /**
     * writeValue tags each value's type, so null fields survive the round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(articlePerPage)
        parcel.writeValue(totalCount)
        parcel.writeValue(slug)
        parcel.writeTypedList(articles)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ArticleData> {
        override fun createFromParcel(parcel: Parcel): ArticleData {
            return ArticleData(parcel)
        }

        override fun newArray(size: Int): Array<ArticleData?> {
            return arrayOfNulls(size)
        }
    }
}
