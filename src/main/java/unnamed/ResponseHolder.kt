/*
 * Contract exposing a success flag, whether data is present, and an optional FacetsList response.
 */
package unnamed

interface ResponseHolder {
    fun isSuccess(): Boolean

    fun hasData(): Boolean

    fun getResponse(): ApiResponse<FacetsList>?
}
