/*
 * Holds one article as Gson maps it from JSON through the @SerializedName keys, and flattens it
 * into an Android Parcel and back. writeToParcel and the Parcel constructor must stay in lockstep:
 * each field is written and read at the same position with a matching primitive, so adding,
 * removing or reordering a field on one side only shifts every later read. The CREATOR companion
 * is what the platform calls to rebuild an instance, and it hands the Parcel to that constructor.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable or has a default, so any JSON key may be absent; the private ones
 * (lastModifiedAt, isLastItem, magazine) still go through the parcel and count in the generated
 * equals and hashCode.
 */
data class ArticleItem(
    @SerializedName("_id")
    val documentId: String? = null,
    @SerializedName("lastModifiedAt")
    private var lastModifiedAt: String? = null,
    @SerializedName("publishScheduleTime")
    var publishScheduleTime: String? = null,
    @SerializedName("articleImage")
    var articleImage: String? = null,
    @SerializedName("heading")
    var heading: String? = null,
    @SerializedName("metaTag")
    var metaTag: List<MetaTagItem>? = null,
    @SerializedName("subHeadingTwo")
    var subHeadingTwo: String? = null,
    @SerializedName("subHeadingOne")
    var subHeadingOne: String? = null,
    @SerializedName("articleId")
    var articleId: Int?= null,
    @SerializedName("articleUrl")
    var articleUrl: String? = null,
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("categorySlug")
    var categorySlug: String? = null,
    @SerializedName("createdAt")
    var createdAt: String? = null,
    @SerializedName("is_last_item")
    private var isLastItem: Boolean = false,
    @SerializedName("metaKeywords")
    var metaKeywords: List<MetaKeywordsItem>? = null,
    @SerializedName("categories")
    var categories: List<String>? = null,
    @SerializedName("magazine")
    private var magazine: String? = null,
    @SerializedName("reporterName")
    var reporterName: String? = null
) : Parcelable {
    /**
     * Reads values in the exact sequence writeToParcel writes them; for example the ninth value is
     * the nullable articleId, and the fourteenth is the byte holding isLastItem.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(MetaTagItem),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.createTypedArrayList(MetaKeywordsItem),
        parcel.createStringArrayList(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(documentId)
        parcel.writeString(lastModifiedAt)
        parcel.writeString(publishScheduleTime)
        parcel.writeString(articleImage)
        parcel.writeString(heading)
        // writeTypedList accepts a null list and createTypedArrayList then returns null, so an
        // absent metaTag stays distinct from an empty one; metaKeywords and categories behave the
        // same way.
        parcel.writeTypedList(metaTag)
        parcel.writeString(subHeadingTwo)
        parcel.writeString(subHeadingOne)
        // writeValue tags the entry with its type, so a null articleId comes back as null through
        // readValue and the safe cast.
        parcel.writeValue(articleId)
        parcel.writeString(articleUrl)
        parcel.writeString(content)
        parcel.writeString(categorySlug)
        parcel.writeString(createdAt)
        // The Boolean is stored as one byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        parcel.writeByte(if (isLastItem) 1 else 0)
        parcel.writeTypedList(metaKeywords)
        parcel.writeStringList(categories)
        parcel.writeString(magazine)
        parcel.writeString(reporterName)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "ArticlesItemNew(id=$documentId, lastModifiedAt=$lastModifiedAt, publishScheduleTime=$publishScheduleTime, articleImage=$articleImage, heading=$heading, metaTag=$metaTag, subHeadingTwo=$subHeadingTwo, subHeadingOne=$subHeadingOne, articleId=$articleId, articleUrl=$articleUrl, content=$content, categorySlug=$categorySlug, createdAt=$createdAt, isLastItem=$isLastItem, metaKeywords=$metaKeywords, categories=$categories, magazine=$magazine, reporterName=$reporterName)"
    }

    companion object CREATOR : Parcelable.Creator<ArticleItem> {
        override fun createFromParcel(parcel: Parcel): ArticleItem {
            return ArticleItem(parcel)
        }

        override fun newArray(size: Int): Array<ArticleItem?> {
            return arrayOfNulls(size)
        }
    }
}
