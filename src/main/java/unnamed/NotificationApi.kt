package unnamed

interface NotificationApi {

    /**
     * The Boolean result sits in ApiResponse.data, which can still be null.
     */
    @dcy(a = "/api/v1/notif/click")
    fun markNotificationClicked(@ddm(a = "id") id: Int): dbw<ApiResponse<Boolean>>
}
