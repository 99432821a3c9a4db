/*
 * Response envelope pairing a status code and message with the parsed VideoItem list.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class VideoModel(
    @SerializedName("code") val code: Int? = null,
    @SerializedName("data") val data: List<VideoItem>? = null,
    @SerializedName("message") val message: String? = null
)
