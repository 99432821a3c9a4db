/*
 * Gson-mapped envelope holding a code, a message and a GSData payload; only code and payload have
 * getters.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class GSPlusResponse(
        @SerializedName("code")
        private val code: Int? = null,
        @SerializedName("data")
        private val data: GSData? = null,
        @SerializedName("message")
        private val message: String? = null
) {
    fun getCode(): Int? = code

    fun getData(): GSData? = data

}
