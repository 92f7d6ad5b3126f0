/*
 * Retrofit endpoint that reports a click on the notification with the given id.
 */
package unnamed

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface NotificationApi {

    @GET("api/v1/notif/click")
    fun markNotificationClicked(@Query("id") id: Int): Call<ApiResponse<Boolean>>
}
