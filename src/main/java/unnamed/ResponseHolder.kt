package unnamed

interface ResponseHolder {
    val isSuccess: Boolean

    val hasData: Boolean

    /**
     * Nullable, so a holder can exist without any parsed response.
     */
    val response: ApiResponse<FacetsList>?
}
