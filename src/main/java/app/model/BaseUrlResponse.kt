/*
 * Carries the base URL, the image search base URL and the app version, filled from JSON by Gson
 * and passed through a Parcel as three strings written and read in the same order.
 */
package app.model

import android.os.Parcel
import android.os.Parcelable
import app.config.AppConfig
import com.google.gson.annotations.SerializedName

data class BaseUrlResponse(
    @SerializedName("baseUrl")
    val baseUrl: String? = null,
    @SerializedName("IMAGE_SEARCH_BASE_URL")
    val imageSearchBaseUrl: String?= AppConfig.thumbBaseUrl,
    @SerializedName("appVersion")
    val appVersion: String = ""
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        "${parcel.readString()}"
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(baseUrl)
        parcel.writeString(imageSearchBaseUrl)
        parcel.writeString(appVersion)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "BaseURLResponse(baseUrl=$baseUrl, IMAGESEARCHBASEURL=$imageSearchBaseUrl, appVersion=$appVersion)"
    }

    companion object CREATOR : Parcelable.Creator<BaseUrlResponse> {
        override fun createFromParcel(parcel: Parcel): BaseUrlResponse {
            return BaseUrlResponse(parcel)
        }

        override fun newArray(size: Int): Array<BaseUrlResponse?> {
            return arrayOfNulls(size)
        }
    }
}
