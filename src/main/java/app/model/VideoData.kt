/*
 * Models a video response: a status code, a message, and a page of galleries that each hold a list
 * of videos, all filled from JSON by Gson. Each of the four classes is Parcelable. Each parent
 * writes its child inline through the child's writeToParcel and reads it back through the child's
 * CREATOR directly, with no class header, so the parcel is one flat stream laid out by the
 * nesting. Lists are stored as an int count followed by that many elements, and every reader must
 * take exactly what its writer produced or all later fields are misread.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class VideoData(
    @SerializedName("code")
    val responseCode: Int = 0,
    @SerializedName("data")
    val responseData: VideoList = VideoList(),
    @SerializedName("message")
    private val responseMessage: String = ""
) : Parcelable {
    override fun describeContents() = 0
    /**
     * Writes the code, then the VideoList fields inline, then the message; createFromParcel below
     * reads them in that same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeInt(responseCode)
            responseData.writeToParcel(out, flags)
            writeString(responseMessage)
        }
    }

    override fun toString(): String {
        return "GSVideoData(code=$responseCode, data=$responseData, message=$responseMessage)"
    }

    companion object CREATOR : Parcelable.Creator<VideoData> {
        override fun createFromParcel(parcel: Parcel): VideoData {
            return VideoData(
                parcel.readInt(),
                VideoList.createFromParcel(parcel),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<VideoData?> = arrayOfNulls(size)
    }

    data class VideoList(
        @SerializedName("documentsPerPage")
        private val documentsPerPage: Int = 0,
        @SerializedName("totalCount")
        private val totalCount: Int = 0,
        @SerializedName("videos")
        private val videos: List<VideoGallery> = emptyList()
    ) : Parcelable {

        fun getVideos() = videos
        override fun describeContents(): Int = 0
        /**
         * For a page with two galleries the stream is documentsPerPage, totalCount, the int 2,
         * then each gallery's block as VideoGallery.writeToParcel writes it.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeInt(documentsPerPage)
                writeInt(totalCount)
                val size = videos.size
                writeInt(size)
                videos.forEach {
                    it.writeToParcel(out, flags)
                }
            }
        }

        override fun toString(): String {
            return "Data(documentsPerPage=$documentsPerPage, totalCount=$totalCount, videos=$videos)"
        }

        companion object CREATOR : Parcelable.Creator<VideoList> {
            override fun createFromParcel(parcel: Parcel): VideoList {
                val documentsPerPage = parcel.readInt()
                // This second int is the totalCount written above, and it is passed on as
                // totalCount.
                val sizeDocPage = parcel.readInt()
                val sizeVideo = parcel.readInt()
                val videoList = mutableListOf<VideoGallery>()
                // The loop runs for the stored count, so each gallery block is read in full before
                // the next one starts.
                for (i in 0 until sizeVideo) {
                    videoList.add(VideoGallery.createFromParcel(parcel))
                }
                return VideoList(
                    documentsPerPage = documentsPerPage, totalCount = sizeDocPage,
                    videos = videoList
                )
            }

            override fun newArray(size: Int): Array<VideoList?> = arrayOfNulls(size)
        }


        /**
         * Only the name, the videos and lastModifiedAt have getters; galleryId and url have none.
         */
        data class VideoGallery(
            @SerializedName("galleryName")
            private val galleryName: String = "",
            @SerializedName("galleryVideos")
            private val galleryVideos: List<GalleryVideo> = emptyList(),
            @SerializedName("Id")
            private val galleryId: Int = 0,
            @SerializedName("lastModifiedAt")
            private val lastModifiedAt: String = "",
            @SerializedName("url")
            private val url: String = "",
        ) : Parcelable {
            fun getGalleryName() = galleryName
            fun getGalleryVideos() = galleryVideos
            fun getLastModifiedAt() = lastModifiedAt

            override fun describeContents(): Int = 0
            override fun writeToParcel(out: Parcel, flags: Int) {
                with(out) {
                    writeString(galleryName)
                    // The video count and videos come before the remaining scalar fields, so a
                    // reader must read every video before it reaches galleryId. For example, a
                    // gallery with three videos writes its name, then 3, then three
                    // title/videoId/flag triples, then the id, lastModifiedAt and url.
                    val size = galleryVideos.size
                    writeInt(size)
                    galleryVideos.forEach {
                        it.writeToParcel(out, flags)
                    }
                    writeInt(galleryId)
                    writeString(lastModifiedAt)
                    writeString(url)
                }
            }

            override fun toString(): String {
                return "Video(galleryName=$galleryName, galleryVideos=$galleryVideos, id=$galleryId, lastModifiedAt=$lastModifiedAt, url=$url)"
            }

            companion object CREATOR : Parcelable.Creator<VideoGallery> {
                override fun createFromParcel(parcel: Parcel): VideoGallery {
                    val galleryName = parcel.readString()
                    val galleryVideosSize = parcel.readInt()
                    val galleryVideos = mutableListOf<GalleryVideo>()
                    for (i in 0 until galleryVideosSize) {
                        galleryVideos.add(GalleryVideo.createFromParcel(parcel))
                    }
                    val galleryId = parcel.readInt()
                    val lastModifiedAt = parcel.readString()
                    val url = parcel.readString()
                    // These assertions rely on writeToParcel having written the non-null String
                    // fields; a parcel with null at those positions throws.
                    return VideoGallery(
                        galleryName = galleryName!!, galleryVideos = galleryVideos,
                        galleryId = galleryId, lastModifiedAt = lastModifiedAt!!, url = url!!
                    )
                }

                override fun newArray(size: Int): Array<VideoGallery?> = arrayOfNulls(size)
            }

            data class GalleryVideo(
                @SerializedName("title")
                private val title: String = "",
                @SerializedName("videoId")
                private val videoId: String = "",
                var autoLoad: Boolean = false
            ) : Parcelable {
                fun getVideoId() = videoId

                override fun describeContents(): Int = 0
                override fun writeToParcel(out: Parcel, flags: Int) {
                    with(out) {
                        writeString(title)
                        writeString(videoId)
                        // The flag takes a whole int, 1 or 0, and is read back as true for any
                        // nonzero value.
                        writeInt(if (autoLoad) 1 else 0)
                    }
                }


                companion object CREATOR : Parcelable.Creator<GalleryVideo> {
                    override fun createFromParcel(parcel: Parcel): GalleryVideo {
                        return GalleryVideo(
                            parcel.readString()!!, parcel.readString()!!,
                            parcel.readInt() != 0
                        )
                    }

                    override fun newArray(size: Int): Array<GalleryVideo?> = arrayOfNulls(size)
                }
            }
        }
    }
}
