package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Every field defaults to null, so callers must check flag, data and message before use.
 */
data class EPaperResponse(

	@field:c_2("flag")
	val flag: Boolean? = null,

	@field:c_2("data")
	val data: EPaperData? = null,

	@field:c_2("message")
	val message: String? = null
)
