/*
 * Gson maps a paged slideshow reply into this four-level tree, and Android Parcelable support is
 * written out by hand at each level so the whole tree can go into a Parcel. Each class writes its
 * own fields and then calls writeToParcel on each child object. Its Parcel constructor reads the
 * same values back in the same order, so the read side follows the write side through one shared
 * stream. Lists go in as a count followed by each element inline, with no type tag. Reordering,
 * adding or removing a write at any level without doing the same to the matching read shifts every
 * later value in the stream.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * The Kotlin defaults are used when the object is built from Kotlin code, for example an empty
 * page of code 0 with no documents.
 */
data class GSSlideShow(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("data")
    val `data`: GSSlideShowData = GSSlideShowData(),
    @SerializedName("message")
    val message: String = ""
) : android.os.Parcelable {
    data class GSSlideShowData(
        @SerializedName("documents")
        val documents: List<Document> = listOf(),
        @SerializedName("documentsPerPage")
        val documentsPerPage: Int = 0,
        @SerializedName("totalCount")
        val totalCount: Int = 0
    ) : android.os.Parcelable {
        /**
         * The JSON key for this id is "Id" with a capital I, while images use "_id".
         */
        data class Document(
            @SerializedName("Id")
            val id: Int = 0,
            @SerializedName("lastModifiedAt")
            val lastModifiedAt: String = "",
            @SerializedName("slideShowImages")
            val slideShowImages: List<SlideShowImage> = listOf(),
            @SerializedName("slideShowName")
            val slideShowName: String = "",
            @SerializedName("url")
            val url: String = ""
        ) : android.os.Parcelable {
            data class SlideShowImage(
                @SerializedName("_id")
                val id: String = "",
                @SerializedName("image")
                val image: String = "",
                @SerializedName("publishDate")
                val publishDate: String = "",
                @SerializedName("title")
                val title: String = ""
            ) : android.os.Parcelable {
                companion object CREATOR : android.os.Parcelable.Creator<SlideShowImage> {
                    override fun createFromParcel(parcel: android.os.Parcel): SlideShowImage {
                        return SlideShowImage(parcel)
                    }

                    override fun newArray(size: Int): Array<SlideShowImage?> {
                        return arrayOfNulls(size)
                    }
                }

                /**
                 * The four strings are read in the order writeToParcel writes them: id, image,
                 * publishDate, title. A null string read from the parcel makes the !! throw.
                 */
                constructor(parcel: android.os.Parcel) : this(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                ) {
                }

                override fun describeContents(): Int {
                    return 0
                }

                override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
                    dest.writeString(id)
                    dest.writeString(image)
                    dest.writeString(publishDate)
                    dest.writeString(title)
                }
            }

            companion object CREATOR : android.os.Parcelable.Creator<Document> {
                override fun createFromParcel(parcel: android.os.Parcel): Document {
                    return Document(parcel)
                }

                override fun newArray(size: Int): Array<Document?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * The image list is read between lastModifiedAt and slideShowName because
             * writeToParcel writes it at that point.
             */
            constructor(parcel: android.os.Parcel) : this(
                parcel.readInt(),
                parcel.readString()!!,
                mutableListOf<SlideShowImage>().apply {
                    // The count is read first, and then that many images are read in place from
                    // the same parcel. For example, 3 images give 1 count int followed by 12
                    // strings.
                    repeat(parcel.readInt()) { add(SlideShowImage(parcel)) }
                },
                parcel.readString()!!,
                parcel.readString()!!
            ) {
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * writeToParcel writes, in order: id, lastModifiedAt, the image count, each image,
             * slideShowName and url. The Parcel constructor above must read them in this same
             * order.
             */
            override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
                dest.writeInt(id)
                dest.writeString(lastModifiedAt)
                dest.writeInt(slideShowImages.size)
                slideShowImages.forEach { it.writeToParcel(dest, flags) }
                dest.writeString(slideShowName)
                dest.writeString(url)
            }
        }

        /**
         * The CREATOR is kept for Android's Parcelable contract, but parents here read their
         * children through the Parcel constructor directly and do not go through it.
         */
        companion object CREATOR : android.os.Parcelable.Creator<GSSlideShowData> {
            override fun createFromParcel(parcel: android.os.Parcel): GSSlideShowData {
                return GSSlideShowData(parcel)
            }

            override fun newArray(size: Int): Array<GSSlideShowData?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * For two documents, the parcel holds the int 2, then each document's fields, then
         * documentsPerPage and totalCount.
         */
        constructor(parcel: android.os.Parcel) : this(
            mutableListOf<Document>().apply {
                repeat(parcel.readInt()) { add(Document(parcel)) }
            },
            parcel.readInt(),
            parcel.readInt()
        ) {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
            dest.writeInt(documents.size)
            documents.forEach { it.writeToParcel(dest, flags) }
            dest.writeInt(documentsPerPage)
            dest.writeInt(totalCount)
        }
    }

    companion object CREATOR : android.os.Parcelable.Creator<GSSlideShow> {
        override fun createFromParcel(parcel: android.os.Parcel): GSSlideShow {
            return GSSlideShow(parcel)
        }

        override fun newArray(size: Int): Array<GSSlideShow?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * GSSlideShowData(parcel) reads only its own part of the parcel. The message read after it
     * therefore lines up only if the nested reads match what writeToParcel wrote.
     */
    constructor(parcel: android.os.Parcel) : this(
        parcel.readInt(),
        GSSlideShowData(parcel),
        parcel.readString()!!
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The data object is written inline between code and message, and the Parcel constructor
     * expects exactly that layout.
     */
    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeInt(code)
        data.writeToParcel(dest, flags)
        dest.writeString(message)
    }
}
