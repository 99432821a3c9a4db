/*
 * Gson maps JSON flag, data and message here; any key left absent stays null.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class EPaperDetailsResponse(

	@field:SerializedName("flag")
	val flag: Boolean? = null,

	@field:SerializedName("data")
	val data: EPaperDetailsData? = null,

	@field:SerializedName("message")
	val message: String? = null
)
