/*
 * Holds a slide-show response that Gson fills through the @SerializedName keys, and flattens it
 * into an Android Parcel by hand. SlideShowResponse2 contains SlideShowData entries, and each
 * entry contains keyword, tag and image entries. Each writeToParcel writes its fields in a fixed
 * order and calls the nested items' writeToParcel directly. Each CREATOR reads them back in that
 * same order through the nested CREATORs. The stream holds no field names or type markers, so the
 * write sequence and the read sequence of a class must always change together.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The parcel layout is code, the data count, each SlideShowData in list order, then message; every
 * constructor parameter has a default, so the class can be built with no arguments.
 */
data class SlideShowResponse2(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val data: List<SlideShowData> = emptyList(),
    @SerializedName("message")
    val message: String = ""
) : Parcelable {

    /**
     * Example: a response with two data entries writes code, the int 2, the first entry's fields,
     * the second entry's fields, then message, and createFromParcel consumes them in exactly that
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        // Lists are written as their size followed by each item, without null markers
        parcel.writeInt(data.size)
        for (item in data) {
            item.writeToParcel(parcel, flags)
        }
        parcel.writeString(message)
    }

    /**
     * Zero declares that no file descriptors are in the parceled content; the nested classes
     * return the same.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Replaces the generated data-class string, and the data list prints through
     * SlideShowData.toString.
     */
    override fun toString(): String {
        return "GSSlideShowDetail(code=$code, data=$data, message=$message)"
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static field called CREATOR, which is where
     * Android's Parcelable machinery looks for the creator.
     */
    companion object CREATOR : Parcelable.Creator<SlideShowResponse2> {
        override fun createFromParcel(parcel: Parcel): SlideShowResponse2 {
            val code = parcel.readInt()
            val dataSize = parcel.readInt()
            // The count sizes the list up front; a count of zero gives an empty list and reads no
            // items, while a negative count from a misaligned parcel makes the ArrayList
            // constructor throw IllegalArgumentException.
            val data = ArrayList<SlideShowData>(dataSize)
            repeat(dataSize) {
                // Items are read with SlideShowData's creator directly because the writer stored
                // no class name before each item.
                data.add(SlideShowData.CREATOR.createFromParcel(parcel))
            }
            // The !! turns a null string into a NullPointerException, so this read holds only
            // while it lines up with the writeString of message.
            val message = parcel.readString()!!
            return SlideShowResponse2(code, data, message)
        }

        /**
         * Returns an array of the requested length filled with nulls; no elements are created.
         */
        override fun newArray(size: Int): Array<SlideShowResponse2?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Layout: id, metaDescriptions, keyword count and keywords, tag count and tags, metaTitle,
     * image count and images, slideShowName, url. Moving one write without its matching read
     * shifts every later field.
     */
    data class SlideShowData(
        @SerializedName("Id")
        val id: Int = 0,
        @SerializedName("metaDescriptions")
        val metaDescriptions: String = "",
        @SerializedName("metaKeywords")
        val metaKeywords: List<MetaKeyword> = emptyList(),
        @SerializedName("metaTag")
        val metaTag: List<MetaTag> = emptyList(),
        @SerializedName("metaTitle")
        val metaTitle: String = "",
        @SerializedName("slideShowImages")
        val slideShowImages: List<SlideShowImage> = emptyList(),
        @SerializedName("slideShowName")
        val slideShowName: String = "",
        @SerializedName("url")
        val url: String = ""
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(metaDescriptions)
            parcel.writeInt(metaKeywords.size)
            for (item in metaKeywords) {
                item.writeToParcel(parcel, flags)
            }
            parcel.writeInt(metaTag.size)
            for (item in metaTag) {
                item.writeToParcel(parcel, flags)
            }
            parcel.writeString(metaTitle)
            parcel.writeInt(slideShowImages.size)
            for (item in slideShowImages) {
                item.writeToParcel(parcel, flags)
            }
            parcel.writeString(slideShowName)
            parcel.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The nested lists print through the generated data-class strings of MetaKeyword, MetaTag
         * and SlideShowImage.
         */
        override fun toString(): String {
            return "Data(id=$id, metaDescriptions=$metaDescriptions, metaKeywords=$metaKeywords, metaTag=$metaTag" +
                ", metaTitle=$metaTitle, slideShowImages=$slideShowImages, slideShowName=$slideShowName, url=$url)"
        }

        companion object CREATOR : Parcelable.Creator<SlideShowData> {
            /**
             * Each list block reads a count and then that many items, which mirrors the three
             * count-prefixed loops in writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): SlideShowData {
                val id = parcel.readInt()
                val metaDescriptions = parcel.readString()!!
                val metaKeywordsSize = parcel.readInt()
                val metaKeywords = ArrayList<MetaKeyword>(metaKeywordsSize)
                repeat(metaKeywordsSize) {
                    metaKeywords.add(MetaKeyword.CREATOR.createFromParcel(parcel))
                }
                val metaTagSize = parcel.readInt()
                val metaTag = ArrayList<MetaTag>(metaTagSize)
                repeat(metaTagSize) {
                    metaTag.add(MetaTag.CREATOR.createFromParcel(parcel))
                }
                val metaTitle = parcel.readString()!!
                val slideShowImagesSize = parcel.readInt()
                val slideShowImages = ArrayList<SlideShowImage>(slideShowImagesSize)
                repeat(slideShowImagesSize) {
                    slideShowImages.add(SlideShowImage.CREATOR.createFromParcel(parcel))
                }
                val slideShowName = parcel.readString()!!
                val url = parcel.readString()!!
                return SlideShowData(
                    id,
                    metaDescriptions,
                    metaKeywords,
                    metaTag,
                    metaTitle,
                    slideShowImages,
                    slideShowName,
                    url
                )
            }

            override fun newArray(size: Int): Array<SlideShowData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Parceled as the id string, three int flags, then the name string; MetaTag repeats this
         * field set and layout in separate code, so a change to one does not carry over to the
         * other.
         */
        data class MetaKeyword(
            @SerializedName("_id")
            val id: String = "",
            @SerializedName("isDupblicateCounted")
            val isDupblicateCounted: Boolean = false,
            @SerializedName("isRemovedByCount")
            val isRemovedByCount: Boolean = false,
            @SerializedName("isSpecialCharRemoved")
            val isSpecialCharRemoved: Boolean = false,
            @SerializedName("name")
            val name: String = ""
        ) : Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                // Each boolean goes out as the int 1 or 0, and the creator treats any non-zero int
                // as true.
                parcel.writeInt(if (isDupblicateCounted) 1 else 0)
                parcel.writeInt(if (isRemovedByCount) 1 else 0)
                parcel.writeInt(if (isSpecialCharRemoved) 1 else 0)
                parcel.writeString(name)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MetaKeyword> {
                /**
                 * Kotlin evaluates constructor arguments left to right, so the reads run in write
                 * order: id, the three flags, then name.
                 */
                override fun createFromParcel(parcel: Parcel): MetaKeyword {
                    return MetaKeyword(
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<MetaKeyword?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Same fields and parcel layout as MetaKeyword: id, three 1/0 flags, name.
         */
        data class MetaTag(
            @SerializedName("_id")
            val id: String = "",
            @SerializedName("isDupblicateCounted")
            val isDupblicateCounted: Boolean = false,
            @SerializedName("isRemovedByCount")
            val isRemovedByCount: Boolean = false,
            @SerializedName("isSpecialCharRemoved")
            val isSpecialCharRemoved: Boolean = false,
            @SerializedName("name")
            val name: String = ""
        ) : Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(id)
                parcel.writeInt(if (isDupblicateCounted) 1 else 0)
                parcel.writeInt(if (isRemovedByCount) 1 else 0)
                parcel.writeInt(if (isSpecialCharRemoved) 1 else 0)
                parcel.writeString(name)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MetaTag> {
                /**
                 * The argument order must match writeToParcel above, and the three flag reads are
                 * indistinguishable, so reordering them swaps their values without any error.
                 */
                override fun createFromParcel(parcel: Parcel): MetaTag {
                    return MetaTag(
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<MetaTag?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Parceled as five strings in declaration order, followed by isViewPagerItem as an int
         * flag.
         */
        data class SlideShowImage(
            @SerializedName("description")
            val description: String = "",
            @SerializedName("_id")
            val id: String = "",
            @SerializedName("image")
            val image: String = "",
            @SerializedName("publishDate")
            val publishDate: String = "",
            @SerializedName("title")
            val title: String = "",
            var isViewPagerItem: Boolean = false
        ) : Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(description)
                parcel.writeString(id)
                parcel.writeString(image)
                parcel.writeString(publishDate)
                parcel.writeString(title)
                // isViewPagerItem carries no JSON key, unlike the other fields, yet it is parceled.
                // A value set at runtime therefore survives a parcel round trip.
                parcel.writeInt(if (isViewPagerItem) 1 else 0)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<SlideShowImage> {
                override fun createFromParcel(parcel: Parcel): SlideShowImage {
                    // The five strings map back by position to description, id, image, publishDate
                    // and title; swapping two writes would silently swap those fields, because
                    // every one is a string.
                    return SlideShowImage(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0
                    )
                }

                /**
                 * Returns a null-filled array of the requested length, as the other creators do.
                 */
                override fun newArray(size: Int): Array<SlideShowImage?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
