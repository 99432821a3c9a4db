/*
 * Gson-mapped page of DocumentsItem entries with paging counts; only the documents list is
 * exposed, empty when the key is absent.
 */
package app.model

import com.google.gson.annotations.SerializedName

data class GSData(
        @SerializedName("documents")
        private val documents: List<DocumentsItem> = arrayListOf(),

        @SerializedName("magazinePerPage") private val magazinePerPage: Int? = null,

        @SerializedName("totalCount") private val totalCount: Int? = null
) {
    fun getDocuments(): List<DocumentsItem> = documents

}
