package org.valrito.hadith.service

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit interface of the notification services.
 */
interface NoorAppsServices {

	/*
        * send client status request (as guarantee that notification is clicked)
        */
	@GET("api/v1/notif/click")
	fun sendNotificationClick(@Query("id") id: Int): Call<DataResult<Boolean>>
}
