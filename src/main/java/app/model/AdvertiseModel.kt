/*
 * Gson-mapped envelope with code, message and an AdHomeItem payload; only the payload has a
 * getter.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class AdvertiseModel(
        @SerializedName("code")
        private val code: Int? = null,

        @SerializedName("data") private val data: AdHomeItem? = null,

        @SerializedName("message")
        private val message: String? = null
) {
    fun getData(): AdHomeItem? = data
}
