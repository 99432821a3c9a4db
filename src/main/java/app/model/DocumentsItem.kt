/*
 * Maps one article record from JSON through Gson and lets it pass between Android components as a
 * Parcelable. The secondary constructor rebuilds an instance by reading values in exactly the
 * order writeToParcel writes them, and CREATOR hands that constructor to the framework. Adding,
 * removing or reordering a field means changing both places together, or later values are read
 * from the wrong position.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DocumentsItem(
    @SerializedName("publishScheduleTime") var publishScheduleTime: String? = null,
    @SerializedName("_id") var _id: String? = null,
    @SerializedName("articleImage") var articleImage: String? = null,
    @SerializedName("lastModifiedAt") var lastModifiedAt: String? = null,
    @SerializedName("heading") var heading: String? = null,
    @SerializedName("metaTag") var metaTag: List<MetaTagItem>? = null,
    @SerializedName("subHeadingTwo") var subHeadingTwo: String? = null,
    @SerializedName("subHeadingOne") var subHeadingOne: String? = null,
    @SerializedName("articleId") var articleId: Int? = null,
    @SerializedName("is_last_item") var isLastItem: Boolean = false,
    @SerializedName("articleUrl") var articleUrl: String? = null,
    @SerializedName("content") var content: String? = null,
    @SerializedName("categorySlug") var categorySlug: String? = null,
    @SerializedName("magazineSlug") var magazineSlug: String? = null,
    @SerializedName("createdAt") var createdAt: String? = null,
    @SerializedName("metaKeywords") var metaKeywords: List<MetaKeywordsItem>? = null,
    @SerializedName("categories") var categories: List<String>? = null,
    @SerializedName("reporterName") var reporterName: String? = null
) : Parcelable {
    /**
     * Each read takes the next value from the parcel, so this argument list must stay aligned with
     * writeToParcel; the two typed lists use MetaTagItem and MetaKeywordsItem as their Parcelable
     * creators.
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
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArrayList(MetaKeywordsItem),
        parcel.createStringArrayList(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(publishScheduleTime)
        parcel.writeString(_id)
        parcel.writeString(articleImage)
        parcel.writeString(lastModifiedAt)
        parcel.writeString(heading)
        // writeTypedList pairs with createTypedArrayList, which gives back null for a null list
        // and otherwise rebuilds each element.
        parcel.writeTypedList(metaTag)
        parcel.writeString(subHeadingTwo)
        parcel.writeString(subHeadingOne)
        // writeValue tags the value with its type, so a null articleId reads back as null instead
        // of 0, and the constructor narrows it with as? Int.
        parcel.writeValue(articleId)
        // The flag is stored as a byte, 1 for true and 0 for false, and reading treats any nonzero
        // byte as true.
        parcel.writeByte(if (isLastItem) 1 else 0)
        parcel.writeString(articleUrl)
        parcel.writeString(content)
        parcel.writeString(categorySlug)
        parcel.writeString(magazineSlug)
        parcel.writeString(createdAt)
        parcel.writeTypedList(metaKeywords)
        parcel.writeStringList(categories)
        parcel.writeString(reporterName)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentsItem> {
        override fun createFromParcel(parcel: Parcel): DocumentsItem {
            return DocumentsItem(parcel)
        }

        override fun newArray(size: Int): Array<DocumentsItem?> {
            return arrayOfNulls(size)
        }
    }
}
